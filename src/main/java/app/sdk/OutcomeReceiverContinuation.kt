/*
 * Resumes a coroutine continuation from an OutcomeReceiver at most once: normally with the result,
 * or exceptionally with the error. The class is itself the AtomicBoolean flag that records whether
 * an outcome has arrived.
 */
package app.sdk

import android.os.OutcomeReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class OutcomeReceiverContinuation<R, E : Throwable>(
    private val continuation: Continuation<R>,
) : AtomicBoolean(false), OutcomeReceiver<R, E> {

    override fun onResult(result: R) {
        // Only the first callback to flip the flag from false to true resumes the continuation,
        // and any later callbacks are ignored.
        if (compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }

    override fun onError(error: E) {
        if (compareAndSet(false, true)) {
            continuation.resumeWithException(error)
        }
    }

    override fun toString(): String {
        return "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
    }
}
