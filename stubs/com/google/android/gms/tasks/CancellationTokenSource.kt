// Stand-in for Play services Tasks' CancellationTokenSource.
package com.google.android.gms.tasks

class CancellationTokenSource {
    var isCancellationRequested = false
        private set

    /**
     * Only sets a flag: unlike Play services, there is no token for tasks to watch.
     */
    fun cancel() {
        isCancellationRequested = true
    }
}
