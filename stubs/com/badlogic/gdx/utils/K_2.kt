// Stand-in for libGDX's TimeUtils (minified as K_2). Elapsed time is read from Android's clock,
// the one that the activity's frames run by.
package com.badlogic.gdx.utils

import android.os.SystemClock

object K_2 {
    /** millis */
    fun a(): Long = TimeUtils.millis()

    /** nanoTime */
    fun b(): Long = SystemClock.elapsedRealtimeNanos()

    /** timeSinceMillis */
    fun c(prevTime: Long): Long = TimeUtils.timeSinceMillis(prevTime)

    /** timeSinceNanos */
    fun d(prevTime: Long): Long = b() - prevTime
}
