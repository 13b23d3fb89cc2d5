// Stand-in for Play services' GoogleApiAvailability (minified as L1.g_2): always available.
package L1

import android.content.Context

class g_2 private constructor() {
    /** isGooglePlayServicesAvailable: 0 is SUCCESS. */
    fun g(context: Context) = 0

    companion object {
        private val instance = g_2()

        /** getInstance */
        @JvmStatic fun m(): g_2? = instance
    }
}
