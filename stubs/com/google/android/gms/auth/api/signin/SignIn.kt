// Stand-ins for Google sign-in. Whether the player has an account to sign in with comes from
// google.StandInSettings.signedIn; the sign-in screen is an intent that the caller starts for a
// result, and the returned intent is read as that account.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import google.StandInSettings

class GoogleSignInAccount(val id: String)

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient(private val activity: Activity) {
    val signInIntent: Intent get() = Intent(SIGN_IN_ACTION).setPackage(activity.packageName)

    /** Fails after a sign-out until the player signs in on the sign-in screen. */
    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.attempt(SIGN_IN_REQUIRED, silent = true)

    fun signOut(): Task<Void?> {
        GoogleSignIn.account = null
        GoogleSignIn.signedOut = true
        return Task<Void?>().apply { setResult(null) }
    }

    companion object {
        const val SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val SIGN_IN_REQUIRED = 4
        const val SIGN_IN_CANCELLED = 12501
    }
}

object GoogleSignIn {
    var account: GoogleSignInAccount? = null
    var signedOut = false

    @JvmStatic fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity)

    @JvmStatic fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account

    /**
     * The intent is ignored: success depends only on StandInSettings.signedIn, while Google's
     * reads the result from the intent.
     */
    @JvmStatic fun getSignedInAccountFromIntent(intent: Intent?) = attempt(GoogleSignInClient.SIGN_IN_CANCELLED)

    internal fun attempt(failure: Int, silent: Boolean = false) = Task<GoogleSignInAccount>().apply {
        if (StandInSettings.signedIn && !(silent && signedOut)) {
            signedOut = false
            // Every account here has the fixed id player.
            val signedIn = account ?: GoogleSignInAccount("player")
            account = signedIn
            setResult(signedIn)
        } else {
            setException(ApiException(failure))
        }
    }
}
