/*
 * Builds a libGDX Pool whose new objects come from the given creator lambda.
 */
package app.particles

import com.badlogic.gdx.utils.Pool

fun <T> createPool(initialCapacity: Int, creator: () -> T): Pool<T> = object : Pool<T>(initialCapacity) {
    override fun newObject(): T = creator()
}
