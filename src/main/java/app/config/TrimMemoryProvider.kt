/*
 * Declares adding and removing listeners that take an Int trim-memory level.
 */
package app.config

import app.util.Consumer

interface TrimMemoryProvider {
    fun addTrimMemoryListener(listener: Consumer<Int>)

    fun removeTrimMemoryListener(listener: Consumer<Int>)
}
