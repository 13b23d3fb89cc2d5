// Stand-in for libGDX's TimeUtils (minified as K_2).
package com.badlogic.gdx.utils

object K_2 {
    /** millis */
    fun a(): Long = TimeUtils.millis()

    /** nanoTime */
    fun b(): Long = TimeUtils.nanoTime()

    /** timeSinceMillis */
    fun c(prevTime: Long): Long = TimeUtils.timeSinceMillis(prevTime)

    /** timeSinceNanos */
    fun d(prevTime: Long): Long = TimeUtils.timeSinceNanos(prevTime)
}
