/*
 * Robolectric tests for the SdkVersions codename check and for the adapter that lets a
 * continuation serve as an outcome receiver.
 */
package app.sdk

import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkTest {
    @Test
    fun codenameComparesLettersAndRejectsReleaseBuilds() {
        // A lower-case codename still counts, an equal one passes, an earlier letter fails, and a
        // release build never counts.
        assertTrue(SdkVersions.isCodenameAtLeast("S", "t"))
        assertTrue(SdkVersions.isCodenameAtLeast("S", "S"))
        assertFalse(SdkVersions.isCodenameAtLeast("S", "Q"))
        assertFalse(SdkVersions.isCodenameAtLeast("A", "REL"))
    }

    @Test
    fun outcomeReceiverDeliversTheFirstOutcomeOnly() {
        val result = runBlocking {
            suspendCoroutine<String> { continuation ->
                val receiver = continuation.asOutcomeReceiver<String, IllegalStateException>()
                receiver.onResult("first")
                receiver.onResult("second")
                receiver.onError(IllegalStateException("late"))
            }
        }
        assertEquals("first", result)
    }
}
