/*
 * Executor that runs each task at once on the calling thread, before execute returns.
 */
package tasks

import java.util.concurrent.Executor

object DirectExecutor : Executor {
    override fun execute(r: Runnable) {
        // Any exception from the task reaches the caller of execute.
        r.run()
    }
}
