package app.game

import android.app.Activity
import q0.Platform
import z2.e_2
import z2.f_2

class AdConsent {
    lateinit var consentInformation: z2.c_2

    /**
     * initializeMobileAdsSdk can be called both here and again after the form result, so it must
     * tolerate repeated calls.
     */
    fun requestConsent(activity: Activity, initializeMobileAdsSdk: () -> Unit) {
        val debugSettings = z2.d_2.a_2().a()

        consentInformation = f_2.a(activity)
        consentInformation.c(activity, debugSettings, {
            showConsentForm(activity, initializeMobileAdsSdk)
        }, { e -> onFormDismissed(e) })

        if (consentInformation.b()) {
            initializeMobileAdsSdk()
        }
    }

    fun showPrivacyOptions(activity: Activity) {
        // The result of this form is ignored.
        f_2.c(activity) { e -> ignoreConsentResult(e) }
    }

    private fun ignoreConsentResult(e: e_2?) {}

    private fun showConsentForm(activity: Activity, initializeMobileAdsSdk: () -> Unit) {
        f_2.b(activity) { e -> handleConsentResult(this, initializeMobileAdsSdk, activity, e) }
    }

    private fun handleConsentResult(owner: AdConsent, initializeMobileAdsSdk: () -> Unit, activity: Activity, error: e_2?) {
        // Error details are read but not logged
        if (error != null && Platform.app.logLevel >= 1) {
            error.a()
            error.b()
        }

        if (owner.consentInformation.b()) {
            initializeMobileAdsSdk()
        }

        // The options menu is rebuilt when the status equals REQUIRED.
        if (owner.consentInformation.a() == z2.c_2.c_3.REQUIRED) {
            activity.invalidateOptionsMenu()
        }
    }

    private fun onFormDismissed(e: e_2) {
        if (Platform.app.logLevel >= 1) {
            e.a()
            e.b()
        }
    }
}
