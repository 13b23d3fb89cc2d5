// Stand-in for Play services Tasks' OnSuccessListener.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
