/*
 * Asks for ad consent through the User Messaging Platform and starts the mobile ads SDK once
 * consent allows ad requests. requestConsent refreshes the consent information, and when that
 * succeeds it loads and shows the consent form if one is required. The form's result handler then
 * starts the SDK and rebuilds the options menu when a privacy options entry is required. The SDK
 * callback can be invoked both directly in requestConsent and again after the form, so it may run
 * more than once.
 */
package app.game

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application

class AdConsent {
    lateinit var consentInformation: ConsentInformation

    fun requestConsent(activity: Activity, initializeMobileAdsSdk: () -> Unit) {
        val debugSettings = ConsentRequestParameters.Builder().build()

        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, debugSettings, {
            showConsentForm(activity, initializeMobileAdsSdk)
        }, { e -> onFormDismissed(e) })

        // This check uses whatever consent is already stored and does not wait for the
        // asynchronous update callbacks above.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    fun showPrivacyOptions(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { e -> ignoreConsentResult(e) }
    }

    private fun ignoreConsentResult(e: FormError?) {}

    private fun showConsentForm(activity: Activity, initializeMobileAdsSdk: () -> Unit) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { e ->
            handleConsentResult(this, initializeMobileAdsSdk, activity, e)
        }
    }

    /**
     * owner is this AdConsent, so requestConsent must already have set consentInformation before
     * this runs.
     */
    private fun handleConsentResult(owner: AdConsent, initializeMobileAdsSdk: () -> Unit, activity: Activity, error: FormError?) {
        // Error details are read but not logged
        if (error != null && Gdx.app.logLevel >= Application.LOG_ERROR) {
            error.errorCode
            error.message
        }

        if (owner.consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }

        if (owner.consentInformation.privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.REQUIRED) {
            // The activity rebuilds its menu, so a privacy options entry can be shown once the
            // status says one is required.
            activity.invalidateOptionsMenu()
        }
    }

    private fun onFormDismissed(e: FormError) {
        if (Gdx.app.logLevel >= Application.LOG_ERROR) {
            e.errorCode
            e.message
        }
    }
}
