// Stand-in for Play services' ApiException; b() is the status code.
package com.google.android.gms.common.api

class ApiException(private val statusCode: Int) : Exception("$statusCode: ") {
    fun b() = statusCode
}
