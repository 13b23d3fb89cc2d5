// Stand-in for Play services Tasks' Task (minified as v2.j_2): a result that completes once and
// tells its listeners. Members carry the short names the code calls; setResult, setException and
// cancel complete it, as Play services' own TaskCompletionSource does.
package v2

import android.app.Activity
import java.util.concurrent.Executor

open class j_2<T> {
    private var complete = false
    private var canceled = false
    private var result: T? = null
    private var exception: Exception? = null
    private val listeners = mutableListOf<Pair<Executor, e_2<T>>>()

    /** isComplete */
    @Synchronized fun p(): Boolean = complete

    /** isSuccessful */
    @Synchronized fun q(): Boolean = complete && !canceled && exception == null

    /** isCanceled */
    @Synchronized fun o(): Boolean = canceled

    /** getException */
    @Synchronized fun l(): Exception? = exception

    /** getResult */
    @Synchronized fun m(): T {
        exception?.let { throw RuntimeException(it) }
        check(complete) { "Task is not yet complete" }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** getResult(Class): throws the failure when it is of that type */
    fun <X : Throwable> n(type: Class<X>): T {
        l()?.let { if (type.isInstance(it)) throw type.cast(it)!! }
        return m()
    }

    /** addOnCompleteListener(Executor, listener) */
    fun c(executor: Executor, listener: e_2<T>): j_2<T> {
        synchronized(this) {
            if (!complete) {
                listeners += executor to listener
                return this
            }
        }
        executor.execute { listener.a(this) }
        return this
    }

    /** addOnCompleteListener(listener) */
    fun d(listener: e_2<T>): j_2<T> = c(Executor { it.run() }, listener)

    /** addOnCompleteListener(Activity, listener) */
    fun b(activity: Activity, listener: e_2<T>): j_2<T> = d(listener)

    /** addOnSuccessListener */
    fun h(listener: (T) -> Unit): j_2<T> = d { if (it.q()) listener(it.m()) }

    /** addOnFailureListener */
    fun f(listener: (Exception) -> Unit): j_2<T> = d { task -> task.l()?.let(listener) }

    fun setResult(value: T) = finish { result = value }

    fun setException(error: Exception) = finish { exception = error }

    fun cancel() = finish { canceled = true }

    private fun finish(outcome: () -> Unit) {
        val waiting: List<Pair<Executor, e_2<T>>>
        synchronized(this) {
            check(!complete) { "Task is already complete" }
            outcome()
            complete = true
            waiting = listeners.toList()
            listeners.clear()
        }
        waiting.forEach { (executor, listener) -> executor.execute { listener.a(this) } }
    }
}
