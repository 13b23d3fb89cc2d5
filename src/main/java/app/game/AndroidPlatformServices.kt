/*
 * Connects the game's PromoManager contract to Android by using the launcher activity for package,
 * label, device, build and debug information, store links, share intents and window flags. The
 * in-app review flow is started from a Play review request, and the privacy options come from the
 * consent information. Window and UI work runs on the main thread, either posted through a Handler
 * or passed to runOnUiThread. The time of the last review prompt lives in
 * GameApp.preferences.rateShowTime and limits prompts to one per 31 days, while reviewPrompted
 * records in memory that a prompt was launched.
 */
package app.game

import analytics.GameApp
import analytics.PromoManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.melrifen.tetrocrate.AndroidLauncher
import com.badlogic.gdx.utils.TimeUtils
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AndroidPlatformServices(private val activity: AndroidLauncher) : PromoManager() {
    /**
     * Apps from getApps() whose url contains this app's package name are dropped, so the running
     * app never lists itself.
     */
    private val otherApps = getApps().filterNot { it.url.contains(activity.packageName) }
    /**
     * This is set only after launchReviewFlow has been called, and isReviewPrompted reports it.
     */
    private var reviewPrompted = false
    /**
     * The no-argument Handler binds to the looper of the thread constructing this object;
     * showPersonalData posts onto that thread.
     */
    private val mainHandler = Handler()

    fun getStringRes(id: Int): String = activity.getString(id)

    /**
     * The label resource id from applicationInfo is resolved to a string through the activity's
     * resources.
     */
    override fun appName(): String = activity.run { resources.getString(applicationInfo.labelRes) }

    override fun deviceInfo() = Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE

    override fun setFullscreen(fullscreen: Boolean) {
        // The window may only be changed on the main thread, so the flag change is posted to the
        // main looper.
        Handler(Looper.getMainLooper()).post {
            if(fullscreen) activity.window.addFlags(1536)
            else activity.window.clearFlags(1536)
        }

    }

    override fun isReviewPrompted() = reviewPrompted

    /**
     * Every build counts as free unless its package name equals the one compared here.
     */
    override fun isFreeVersion(): Boolean {
        return packageName() != "com.melrifen.tetrocratepro"
    }


    override fun packageName(): String{
        return activity.packageName
    }

    override fun showPersonalData() {
        mainHandler.post { activity.showPrivacyOptions()}
    }

    override fun openStore() {
        (getStringRes(StringIds.storeLink) + activity.packageName).openLink()
    }

    /**
     * The method returns true whether or not a prompt follows. The timestamp is stored only when
     * the flow is launched, so a failed request does not start a new 31-day wait.
     */
    override fun rateInApp(delay: Int): Boolean {
        val delta = TimeUtils.timeSinceMillis(GameApp.preferences.rateShowTime)
        // ask again at most once every 31 days
        if (delta > 31L * 24 * 3600 * 1000) {
            // r is passed to timeSinceMillis after the request completes and that result is subtracted
            // from delay, so time spent on the request counts towards the delay.
            val r = TimeUtils.millis()
            val manager = ReviewManagerFactory.create(activity)
            manager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) { // We got the ReviewInfo object
                    val reviewInfo = task.result
                    GlobalScope.launch {
                        // With delay 3000 and a request that took 500 ms, wait is 2500; when the
                        // request takes longer than delay, wait is zero or less and the sleep is
                        // skipped.
                        val wait = delay - TimeUtils.timeSinceMillis(r)
                        if (wait > 0) Thread.sleep(wait)
                        activity.runOnUiThread {
                            GameApp.preferences.rateShowTime = TimeUtils.millis()
                            val flow = manager.launchReviewFlow(activity, reviewInfo)
                            reviewPrompted = true
                            flow.addOnCompleteListener { }
                        }
                    }

                } else {
                    (task.exception as? ReviewException)?.errorCode
                }
            }
        }
        return true
    }

    override fun share(subject: String, message: String) {
        try {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(android.content.Intent.EXTRA_TEXT, message)
                putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
            }
            // The chooser lists the apps that accept plain text, and any exception from
            // startActivity is dropped here.
            activity.startActivity(Intent.createChooser(sendIntent, "Share"))
        } catch (e: Exception) {
        }
    }

    override fun getStoreUrl(): String {
        return getStringRes(StringIds.storeUrl) + activity.packageName
    }

    /** The privacy options of the consent form, offered where the consent information requires them. */
    override val isAvailable get() = UserMessagingPlatform.getConsentInformation(activity).privacyOptionsRequirementStatus ==
        PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * The result is true only when the installed application carries the debuggable flag.
     */
    override fun isDebug() = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun getVersion(): String {
        return "2.6.3"
    }
}
