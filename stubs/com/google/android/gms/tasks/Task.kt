// Stand-in for Play services Tasks' Task: a result that completes once and tells its listeners.
// setResult, setException and cancel complete it, as Play services' own TaskCompletionSource does.
package com.google.android.gms.tasks

import android.app.Activity
import java.util.concurrent.Executor

open class Task<T> {
    private var complete = false
    private var canceled = false
    private var resultValue: T? = null
    private var failure: Exception? = null
    private val listeners = mutableListOf<Pair<Executor, OnCompleteListener<T>>>()

    @get:Synchronized val isComplete: Boolean get() = complete

    @get:Synchronized val isSuccessful: Boolean get() = complete && !canceled && failure == null

    @get:Synchronized val isCanceled: Boolean get() = canceled

    @get:Synchronized val exception: Exception? get() = failure

    @get:Synchronized val result: T
        get() {
            // A failure is wrapped in a plain RuntimeException, and a cancelled task returns null;
            // Play services throws RuntimeExecutionException and CancellationException instead.
            failure?.let { throw RuntimeException(it) }
            check(complete) { "Task is not yet complete" }
            @Suppress("UNCHECKED_CAST")
            return resultValue as T
        }

    /** Throws the failure when it is of that type. */
    fun <X : Throwable> getResult(type: Class<X>): T {
        exception?.let { if (type.isInstance(it)) throw type.cast(it)!! }
        return result
    }

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        synchronized(this) {
            if (!complete) {
                listeners += executor to listener
                return this
            }
        }
        executor.execute { listener.onComplete(this) }
        return this
    }

    /**
     * Runs the listener on the thread that completes the task, or at once if it is already done;
     * Play services calls it on the main thread.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(Executor { it.run() }, listener)

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(listener)

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> =
        addOnCompleteListener { if (it.isSuccessful) listener.onSuccess(it.result) }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> =
        addOnCompleteListener { task -> task.exception?.let(listener::onFailure) }

    fun setResult(value: T) = finish { resultValue = value }

    fun setException(error: Exception) = finish { failure = error }

    fun cancel() = finish { canceled = true }

    private fun finish(outcome: () -> Unit) {
        val waiting: List<Pair<Executor, OnCompleteListener<T>>>
        synchronized(this) {
            check(!complete) { "Task is already complete" }
            outcome()
            complete = true
            waiting = listeners.toList()
            listeners.clear()
        }
        waiting.forEach { (executor, listener) -> executor.execute { listener.onComplete(this) } }
    }
}
