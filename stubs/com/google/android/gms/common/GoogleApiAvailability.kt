// Stand-in for Play services' GoogleApiAvailability: always available.
package com.google.android.gms.common

import android.content.Context

/**
 * Answers 0 without looking at the device, unlike Play services, which checks what is installed.
 */
class GoogleApiAvailability private constructor() {
    /** 0 is SUCCESS. */
    fun isGooglePlayServicesAvailable(context: Context) = 0

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic fun getInstance(): GoogleApiAvailability? = instance
    }
}
