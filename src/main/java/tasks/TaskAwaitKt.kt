package tasks

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import v2.b_2
import v2.e_2
import v2.j_2

/**
 * Suspends until this task settles. No cancellation signal is passed, so cancelling the caller is
 * not forwarded.
 */
suspend fun<T> j_2<T>.await(): T {
    return this.awaitInternal(null)
}

private suspend fun <T> j_2<T>.awaitInternal(
    cancellationSignal: b_2?
): T {
    // Fast path if the Task is already complete.
    if (this.p()) {
        val e = this.l()
        // A non-null value here is thrown before o() is checked, so it takes precedence.
        if (e != null) {
            throw e
        }
        return if (this.o()) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            this.m()
        }
    }
    return suspendCancellableCoroutine { continuation ->
        val executor = DirectExecutor
        this.c(executor, e_2<T> {
            val exception = it.l()
            when {
                exception != null -> continuation.resumeWithException(exception)
                // Cancels the awaiting coroutine, which then throws CancellationException instead
                // of returning.
                it.o() -> continuation.cancel()
                else -> continuation.resume(it.m())
            }
        })
        if (cancellationSignal != null) {
            continuation.invokeOnCancellation {
                cancellationSignal.a()
            }
        }
    }
}
