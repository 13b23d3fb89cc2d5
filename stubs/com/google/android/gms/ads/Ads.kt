// Stand-ins for the Google Mobile Ads SDK: initialisation, request configuration, requests and
// banner views that record what they were asked and load nothing.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

object MobileAds {
    var initializations = 0
    var configuration: RequestConfiguration? = null
        private set

    /**
     * Only counts calls, unlike the SDK, which initialises itself here.
     */
    @JvmStatic fun initialize(context: Context) {
        initializations++
    }

    @JvmStatic fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>, val tagForChildDirectedTreatment: Int) {
    class Builder {
        private var ids = listOf<String>()
        private var tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED

        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids }
        fun setTagForChildDirectedTreatment(tag: Int) = apply { this.tag = tag }
        fun build() = RequestConfiguration(ids, tag)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }

        fun build() = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** A banner of the given width. */
        @JvmStatic fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, if (width > 728) 90 else 50)
    }
}

/** A banner: remembers its unit, size and the requests it was given, and shows nothing. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    val requests = mutableListOf<AdRequest>()
    var destroyed = false
        private set

    /**
     * Only records the request; the SDK's banner fetches and shows an ad.
     */
    fun loadAd(request: AdRequest) {
        requests += request
    }

    fun destroy() {
        destroyed = true
    }
}
