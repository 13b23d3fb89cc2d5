// Stand-in for Play In-App Review's ReviewException; c() is the error code.
package com.google.android.play.core.review

class ReviewException(private val errorCode: Int) : Exception("Review error $errorCode") {
    fun c() = errorCode
}
