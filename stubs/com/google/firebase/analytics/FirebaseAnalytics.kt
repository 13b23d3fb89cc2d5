// Stand-in for Firebase Analytics: records each logged event and its parameters.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val events = mutableListOf<Pair<String, Bundle?>>()

    /**
     * Only records the event in memory; Firebase sends it for upload.
     */
    fun logEvent(name: String, parameters: Bundle?) {
        events += name to parameters
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
    }

    object Event {
        const val SHARE = "share"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic fun getInstance(context: Context) = instance
    }
}
