/*
 * Checks await on a Task in three cases: a finished task gives its result; a failed task rethrows
 * the very same exception object; and an unfinished task suspends until another thread completes
 * it.
 */
package tasks

import com.google.android.gms.tasks.Task
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test

class TaskAwaitTest {
    @Test
    fun awaitReturnsTheResultOfAFinishedTask() {
        val task = Task<String>().apply { setResult("done") }
        assertEquals("done", runBlocking { task.await() })
    }

    @Test
    fun awaitThrowsTheFailureOfAFailedTask() {
        val failure = IllegalArgumentException("failed")
        val task = Task<String>().apply { setException(failure) }
        try {
            runBlocking { task.await() }
            fail()
        } catch (e: IllegalArgumentException) {
            assertSame(failure, e)
        }
    }

    @Test
    fun awaitSuspendsUntilALaterCompletion() {
        val task = Task<Int>()
        val result = runBlocking {
            // The task completes only about 100 ms later on another thread, after await has begun
            // waiting.
            thread { Thread.sleep(100); task.setResult(42) }
            task.await()
        }
        assertEquals(42, result)
    }
}
