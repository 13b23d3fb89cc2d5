// Stand-ins for the User Messaging Platform: UserMessagingPlatform, ConsentInformation,
// ConsentRequestParameters and FormError. Whether consent is required, what the user answers and
// whether the request fails come from google.StandInSettings; forms shown are counted.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import google.StandInSettings

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class FormError(val errorCode: Int, val message: String)

class ConsentInformation private constructor() {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    /** Whether the user has answered the consent form; a run may reset it. */
    var answered = false

    /** Whether an update has succeeded; until one does, the status is unknown. A run may reset it. */
    var updated = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        success: () -> Unit,
        failure: (FormError) -> Unit
    ) {
        if (StandInSettings.consentError) failure(FormError(2, "Consent information could not be loaded"))
        else {
            updated = true
            success()
        }
    }

    fun canRequestAds() = updated && (!StandInSettings.consentRequired || answered && StandInSettings.consentGiven)

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = when {
            !updated -> PrivacyOptionsRequirementStatus.UNKNOWN
            StandInSettings.consentRequired -> PrivacyOptionsRequirementStatus.REQUIRED
            else -> PrivacyOptionsRequirementStatus.NOT_REQUIRED
        }

    companion object {
        internal val instance = ConsentInformation()
    }
}

object UserMessagingPlatform {
    var consentFormsShown = 0
    var privacyOptionsShown = 0

    @JvmStatic fun getConsentInformation(context: Context) = ConsentInformation.instance

    /** The user answers as StandInSettings.consentGiven says. */
    @JvmStatic fun loadAndShowConsentFormIfRequired(activity: Activity, listener: (FormError?) -> Unit) {
        // No form appears: the answer is marked at once and the listener is called before
        // returning. The library shows a form and calls back only after the user closes it.
        if (StandInSettings.consentRequired && !ConsentInformation.instance.answered) {
            consentFormsShown++
            ConsentInformation.instance.answered = true
        }
        listener(null)
    }

    @JvmStatic fun showPrivacyOptionsForm(activity: Activity, listener: (FormError?) -> Unit) {
        // Only counts; no privacy options form is shown.
        privacyOptionsShown++
        listener(null)
    }
}
