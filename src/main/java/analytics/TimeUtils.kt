package analytics

import com.badlogic.gdx.utils.K_2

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
		return K_2.d(start) / 1000000000f
	}

	fun nanoTime() = K_2.b()

	fun millis() = K_2.a()

	fun timeSinceMillis(start: Long) = K_2.c(start)
}

fun elapsedSeconds(start: Long) = TimeUtils.elapsedSeconds(start)

