// Stand-in for Play services Tasks' CancellationTokenSource (minified as v2.b_2): a() cancels.
package v2

class b_2 {
    var isCancellationRequested = false
        private set

    fun a() {
        isCancellationRequested = true
    }
}
