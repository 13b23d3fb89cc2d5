/*
 * Wraps a coroutine continuation so an OutcomeReceiver callback resumes it.
 */
package app.sdk

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation

fun <R, E: Throwable> Continuation<R>.asOutcomeReceiver(): OutcomeReceiver<R, E> {
    return OutcomeReceiverContinuation(this)
}
