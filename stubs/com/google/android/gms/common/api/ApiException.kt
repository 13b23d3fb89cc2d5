// Stand-in for Play services' ApiException.
package com.google.android.gms.common.api

/**
 * Takes a bare status code here; Play services' ApiException is built from a Status.
 */
class ApiException(val statusCode: Int) : Exception("$statusCode: ")
