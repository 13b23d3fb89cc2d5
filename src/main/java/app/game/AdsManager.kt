/*
 * Builds and hosts an adaptive AdMob banner inside a FrameLayout that the caller adds to its own
 * layout. The constructor initializes the Mobile Ads SDK and sets the global request
 * configuration. requestAd builds and stores an AdRequest, and every later banner load reuses it.
 * The container recreates the banner whenever its width changes, so createBanner runs once layout
 * gives it a size. A load happens only once both a stored request and a view exist, so requestAd
 * and createBanner may run in either order.
 */
package app.game

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.badlogic.gdx.Gdx
import com.melrifen.tetrocrate.R
import com.badlogic.gdx.Application

class AdsManager(val activity: Activity) {

    val tag = "Ads"

    private val adUnitId : String

    init {
        MobileAds.initialize(activity)

        // Registers the listed devices as test devices and marks requests as not child-directed,
        // then installs this configuration for all later ad requests.
        RequestConfiguration.Builder().setTestDeviceIds(listOf(
                "B6BE17DCDE17002B9D2177D58462B6A4",
                "6E30BF4BC0C7BB52B015ECAD68A1445B",
                "96DD97052584967F368812AC230FB1F7",
                "EA1A23701579C4A48A2D0B699E55E366",
                "CE92AF2A752CEF6AFDE7FEB713C59F71",
                "4B4F32CE2B62622975E38AA07FCBBEE7",
                "0C3FC230528BCC61F391426235BFD2BD",
                "59DFC08E6A79B374E0F010B39FCF5E55",
                "E6FF63AFAFB2457D00BF551CCC6B976C",
                "132AF54F380129AB8C131161E129FB4D",
                "B3EEABB8EE11C2BE770B684D95219ECB"
                )).setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build().let {
            MobileAds.setRequestConfiguration(it)
        }

        Log.d(tag, "MobileAds Initialized")

        // Assigned here because the val has no initializer; the ad unit comes from a string
        // resource.
        adUnitId = activity.getString(R.string.ad_unit_id)
    }

    private val container = AdContainer()

    private var adView: AdView? = null

    private var adRequest: AdRequest? = null

    /**
     * Wrap-content size with centre gravity keeps the banner centred in the full-width container.
     */
    private val adViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
    }

    private val containerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        val dpVal = 2f
        // Converts 2 dp to pixels for both margins; at density 3 that is 6 px above and below the
        // container.
        bottomMargin = Math.round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal, activity.resources.displayMetrics
        ))
        topMargin = bottomMargin
    }

    /**
     * Adds the container with full width and wrap-content height, and its first width change
     * triggers the first banner.
     */
    fun attachTo(layout: ViewGroup) {
        layout.addView(container, containerParams)
    }

    fun requestAd(personalized: Boolean) {
        AdRequest.Builder().let {
            Log.d(tag, "Personalized: "+personalized)
            // For non-personalized ads, the npa=1 extra is attached to the AdMob adapter before
            // the request is built.
            if(!personalized) {
                it.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply {
                    putString("npa", "1")
                })
            }
            adRequest = it.build()
        }
        // If no AdView exists yet, this does nothing, and createBanner loads with the stored
        // request later.
        loadBanner()
    }

    fun loadBanner() {
        // Any failure from loadAd is logged with its class name and message and is not rethrown.
        try {
            adRequest?.let {
                adView?.loadAd(it)
            }
        } catch(e: Throwable) {
            Log.e(tag, (e.javaClass.canonicalName ?: e.javaClass.simpleName) + " : " + (e.message ?: "Unknown error"))
        }
    }

    fun createBanner() {
        // The old view is removed and destroyed before a new one replaces it, so only one banner
        // is ever attached.
        container.removeAllViews()
        adView?.destroy()

        val view = AdView(activity)
        val metrics = view.resources.displayMetrics
        // On API 30 and later the width comes from the current window bounds, and older versions
        // use the display width.
        val width: Int = if (Build.VERSION.SDK_INT >= 30) {
            val r: WindowMetrics = activity.windowManager.currentWindowMetrics
            r.bounds.width()
        } else {
            metrics.widthPixels
        }
        // Converts pixels to dp for the adaptive size; 1080 px at density 2.75 gives 392 dp after
        // truncation.
        val prog = (width / metrics.density).toInt()
        if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(tag, "Creating AdView")
        view.adUnitId = adUnitId
        view.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(view.context, prog)
        view.setBackgroundColor(Color.TRANSPARENT)
        container.addView(view, adViewParams)
        adView = view
        loadBanner()
    }

    inner class AdContainer : FrameLayout(activity) {

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(this@AdsManager.tag, "SizeChange "+w+"x"+h)
            // Only width changes rebuild the banner, so the height change from a loaded ad growing
            // this wrap-content container does not start another rebuild.
            if(w != oldw) {
                createBanner()
            }
        }

    }

}
