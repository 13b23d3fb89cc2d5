/*
 * Bridges a Google Play services Task into coroutines. await suspends the caller until the task
 * settles, then returns its result, throws its exception, or cancels the caller if the task was
 * cancelled. A task that has already finished is answered at once; otherwise a completion listener
 * resumes the continuation.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until this task settles. No cancellation signal is passed, so cancelling the caller is
 * not forwarded.
 */
suspend fun<T> Task<T>.await(): T {
    return this.awaitInternal(null)
}

private suspend fun <T> Task<T>.awaitInternal(
    cancellationSignal: CancellationTokenSource?
): T {
    // Fast path if the Task is already complete.
    if (this.isComplete) {
        val e = this.exception
        // A non-null value here is thrown before isCanceled is checked, so it takes precedence.
        if (e != null) {
            throw e
        }
        // A cancelled task with no exception becomes a CancellationException, which coroutines
        // treat as cancellation rather than failure.
        return if (this.isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            this.result
        }
    }
    return suspendCancellableCoroutine { continuation ->
        val executor = DirectExecutor
        // The listener settles the continuation once, using the same order of checks as the fast
        // path.
        this.addOnCompleteListener(executor, OnCompleteListener<T> {
            val exception = it.exception
            when {
                exception != null -> continuation.resumeWithException(exception)
                // Cancels the awaiting coroutine, which then throws CancellationException instead
                // of returning.
                it.isCanceled -> continuation.cancel()
                else -> continuation.resume(it.result)
            }
        })
        // Only when a token source is given does cancelling the waiting coroutine cancel that
        // source too.
        if (cancellationSignal != null) {
            continuation.invokeOnCancellation {
                cancellationSignal.cancel()
            }
        }
    }
}
