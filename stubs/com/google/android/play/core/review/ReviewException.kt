// Stand-in for Play In-App Review's ReviewException.
package com.google.android.play.core.review

class ReviewException(val errorCode: Int) : Exception("Review error $errorCode")
