package analytics

import android.os.SystemClock
import com.badlogic.gdx.utils.TimeUtils as GdxTimeUtils

/**
 * Utility methods dealing with time.
 */
object TimeUtils
{
	/**
	 * Returns the time between *now* and start time.
	 *
	 * @param start the start time in nanoseconds.
	 *
	 * @return The time between the start time and the current time in seconds.
	 */
	fun elapsedSeconds(start: Long): Float
	{
		// Nanoseconds to seconds. For example, 2,500,000,000 gives 2.5.
		return timeSinceNanos(start) / 1000000000f
	}

	/** Read from Android's clock, the one that the activity's frames run by. */
	fun nanoTime() = SystemClock.elapsedRealtimeNanos()

	fun timeSinceNanos(start: Long) = nanoTime() - start

	fun millis() = GdxTimeUtils.millis()

	fun timeSinceMillis(start: Long) = GdxTimeUtils.timeSinceMillis(start)
}

fun elapsedSeconds(start: Long) = TimeUtils.elapsedSeconds(start)
