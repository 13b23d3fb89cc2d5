// Stand-in for Play services Tasks' OnCompleteListener.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
