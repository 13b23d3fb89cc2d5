/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package app.util

/**
 * Receives one value at a time, as the listener of a configuration, trim-memory or window-mode
 * change.
 */
fun interface Consumer<T> {
    fun accept(value: T)
}
