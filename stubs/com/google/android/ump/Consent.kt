// Stand-ins for the User Messaging Platform (minified as z2.*): f_2 the platform, c_2 the consent
// information, d_2 request parameters, e_2 a form error. Whether consent is required, what the user
// answers and whether the request fails come from google.StandInSettings; forms shown are counted.
package z2

import android.app.Activity
import android.content.Context
import google.StandInSettings

class d_2 private constructor() {
    class a_2 {
        /** build */
        fun a() = d_2()
    }
}

class e_2(private val code: Int, private val text: String) {
    /** getErrorCode */
    fun a() = code

    /** getMessage */
    fun b() = text
}

class c_2 private constructor() {
    enum class c_3 { UNKNOWN, NOT_REQUIRED, REQUIRED }

    /** Whether the user has answered the consent form; a run may reset it. */
    var answered = false

    /** Whether an update has succeeded; until one does, the status is unknown. A run may reset it. */
    var updated = false

    /** requestConsentInfoUpdate */
    fun c(activity: Activity, parameters: d_2, success: () -> Unit, failure: (e_2) -> Unit) {
        if (StandInSettings.consentError) failure(e_2(2, "Consent information could not be loaded"))
        else {
            updated = true
            success()
        }
    }

    /** canRequestAds */
    fun b() = updated && (!StandInSettings.consentRequired || answered && StandInSettings.consentGiven)

    /** getPrivacyOptionsRequirementStatus */
    fun a() = if (!updated) c_3.UNKNOWN else if (StandInSettings.consentRequired) c_3.REQUIRED else c_3.NOT_REQUIRED

    companion object {
        internal val instance = c_2()
    }
}

object f_2 {
    var consentFormsShown = 0
    var privacyOptionsShown = 0

    /** getConsentInformation */
    @JvmStatic fun a(context: Context) = c_2.instance

    /** loadAndShowConsentFormIfRequired: the user answers as StandInSettings.consentGiven says. */
    @JvmStatic fun b(activity: Activity, listener: (e_2?) -> Unit) {
        if (StandInSettings.consentRequired && !c_2.instance.answered) {
            consentFormsShown++
            c_2.instance.answered = true
        }
        listener(null)
    }

    /** showPrivacyOptionsForm */
    @JvmStatic fun c(activity: Activity, listener: (e_2?) -> Unit) {
        privacyOptionsShown++
        listener(null)
    }
}
