package app.game

import analytics.GamesService
import app.model.Rules
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.EventsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.tasks.Task

/**
 * Game clients exist only between onAccountConnected and onDisconnected. Calls made through
 * setPendingAction are held until the next successful connect.
 */
class GooglePlayGames(private var activity: Activity) : GamesService() {
    private val logTag = "GameServices"

    /**
     * Used for intents opened by withFailureHandler. onActivityResult routes this code to its else
     * branch, which only clears the pending action.
     */
    private val signInRequestCode = 5001
    /**
     * Only results with this code are read as a sign-in result in onActivityResult.
     */
    private val signInIntentRequestCode = 9001

    /**
     * The Google SignIn client.
     */
    private val signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)

    /**
     * Game clients; set while signed in, null otherwise.
     */
    private var achievementsAction : AchievementsClient? = null
    private var leaderboardsAction : LeaderboardsClient? = null
    private var snapshotsAction : SnapshotsClient? = null
    private var eventsAction: EventsClient? = null


    /**
     * Opens the achievements view once signed in.
     */
    override fun showAchievements() {
        // Runs immediately when a Google account is stored, otherwise after sign-in completes.
        setPendingAction { achievementsAction?.achievementsIntent?.withFailureHandler() }
    }

    /**
     * Opens the leaderboard with the given id once signed in.
     */
    override fun showLeaderboard(id: String) {
        setPendingAction { leaderboardsAction?.getLeaderboardIntent(id)?.withFailureHandler() }
    }

    /**
     * Opens the list of all leaderboards once signed in.
     */
    override fun showLeaderboards() {
        setPendingAction { leaderboardsAction?.allLeaderboardsIntent?.withFailureHandler() }
    }

    // Login

    override fun signInAuto() {
        super.signInAuto()
        Log.d(logTag, "signIn()")
        startSignIn()
    }

    override fun signInInteractive() {
        super.signInInteractive()
        Log.d(logTag, "signOut()")
        // With no stored account this returns early, so a pending action stays queued.
        if (!hasSignedInAccount) {
            Log.w(logTag, "signOut() called, but was not signed in!")
            return
        }

        // Clients are dropped whether or not sign-out succeeded.
        signInClient.signOut().addOnCompleteListener(activity) { task ->
            val success = task.isSuccessful
            Log.d(logTag, "signOut(): ${if (success) "success" else "failed"}")
            onDisconnected()

            // Sign in again while an action is still waiting for it.
            if (pendingAction != noOpAction) {
                // This opens the sign-in UI; the queued action then runs from onActivityResult
                // through onAccountConnected.
                signInAuto()
            }
        }
    }

    /**
     * Supported only while signed in.
     */
    override val isSupported: Boolean get() = isSignedIn

    /**
     * Returns Unit while signed out. The call is dropped, not queued.
     */
    override fun submitScore(id: String, score: Long) =
            leaderboardsAction?.submitScore(id, score) ?: Unit

    override fun incrementAchievement(id: String, increment: Long) =
            achievementsAction?.increment(id, increment.toInt()) ?: Unit

    override fun unlockAchievement(id: String) =
            achievementsAction?.unlock(id) ?: Unit

    // *******************************************************************************************
    // ********************* Private properties
    // *******************************************************************************************

    /**
     * No operations; performs no action at all.
     */
    private val noOpAction: () -> Unit = {}

    /**
     * The action to run on the next successful sign-in.
     */
    private var pendingAction: () -> Any? = noOpAction


    /**
     * Tells if the Google Play services are available.
     */
    val isPlayServicesAvailable: Boolean
        get() {
            // A null checker falls back to 1, which is outside the accepted set, so services then
            // count as unavailable.
            val result = GoogleApiAvailability.getInstance()?.isGooglePlayServicesAvailable(activity) ?: 1

            // Result codes for which the services count as available
            return if (result != 0
                    && result != 2
                    && result != 14
                    && result != 4
                    && result != 5
                    && result != 17
                    && result != 18) {
                Log.d(logTag, "Unable to find GooglePlayServices")
                false
            } else {
                true
            }
        }

    /**
     * Starts the process to retry the sign-in.
     */
    fun retrySignIn() {
        // Does nothing when Play services are unavailable.
        signInSilently()
    }

    /**
     * Tells if the user already signed in with a Google account or not.
     */
    val hasSignedInAccount get() = GoogleSignIn.getLastSignedInAccount(activity) != null

    /**
     * Allows the player to sign in their Google account silently (without displaying UI).
     */
    fun signInSilently() {
        Log.d(logTag, "signInSilently()")

        // Returns without touching pendingAction, so a queued action stays queued.
        if (!isPlayServicesAvailable) {
            return
        }

        signInClient.silentSignIn()
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        Log.d(logTag, "signInSilently(): success")
                        onAccountConnected(task.result)

                    } else {
                        Log.d(logTag, "signInSilently(): failure ${task.exception?.message}${task.exception?.cause}")
                        // Unlike a failed interactive sign-in, this keeps pendingAction.
                        onDisconnected()
                    }
                }
    }

    // *******************************************************************************************
    // ********************* Methods
    // *******************************************************************************************

    /**
     * Starts the UI flow to complete the user sign-in.
     */
    fun startSignIn() {
        Log.d(logTag, "startSignInIntent()")

        if (!isPlayServicesAvailable) {
            return
        }

        activity.startActivityForResult(
                signInClient.signInIntent,
                signInIntentRequestCode)
    }

    /**
     * Stores the action and runs it right away when signed in; otherwise starts the sign-in.
     * @param newAction the action to run once signed in.
     */
    fun setPendingAction(newAction: () -> Any?) {
        // Stored before the check so that a sign-in started below runs this action on connect.
        pendingAction = newAction

        if (hasSignedInAccount) {
            // hasSignedInAccount checks the stored account, not isSignedIn. While the clients are
            // still null the safe calls do nothing and the action stays pending.
            pendingAction()
        } else {
            signInAuto()
        }
    }

    /**
     * Called when an Intent returned by startActivityForResult from another Activity.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == signInIntentRequestCode) {
            val result = GoogleSignIn.getSignedInAccountFromIntent(intent)

            // A failed sign-in surfaces as ApiException from the task and is handled below.
            try {
                // The signed in account is stored in the task's result.
                onAccountConnected(result.getResult(ApiException::class.java))
            } catch (e: ApiException) {
                onDisconnected()

                // The ApiException status code indicates the detailed failure reason.
                Log.d(logTag, "onActivityResult: code ${e.statusCode}, ${e.message ?: "Sign-in errors!"}")
                // Cleared so that a failed sign-in does not replay the action on a later connect.
                pendingAction = noOpAction
            }

        } else {
            Log.d(logTag, "onActivityResult : $intent")
            // This also covers results for signInRequestCode.
            pendingAction = noOpAction

        }
    }

    /**
     * Executes the pending action, given the sign-in operation has succeeded
     */
    fun onAccountConnected(account: GoogleSignInAccount?) {
        // A null account leaves isSignedIn, the clients and pendingAction unchanged.
        if (account == null) {
            Log.d(logTag, "onConnected(): account is null")
            return
        }

        isSignedIn = true
        Log.d(logTag, "onConnected(): connected to Google APIs")
        // Clients must be set before pendingAction runs, since queued actions read them through
        // safe calls.
        achievementsAction = Games.getAchievementsClient(activity, account)
        leaderboardsAction = Games.getLeaderboardsClient(activity, account)
        snapshotsAction = Games.getSnapshotsClient(activity, account)
        eventsAction = Games.getEventsClient(activity, account)
        pendingAction()
        // Reset after running so the action runs once per sign-in.
        pendingAction = noOpAction

        // Hand the activity's content view to the games client
        val gamesClient: GamesClient = Games.getGamesClient(activity, account)
        gamesClient.setViewForPopups(activity.window.decorView.findViewById(
                android.R.id.content))
    }

    /**
     * Marks the user as signed out and drops the game clients.
     */
    fun onDisconnected() {
        isSignedIn = false

        Log.d(logTag, "onDisconnected()")

        achievementsAction = null
        leaderboardsAction = null
        snapshotsAction = null
        eventsAction = null
    }

    /**
     * On success, launches the returned intent. On failure, calls signInInteractive, which signs
     * out and signs in again only if an action is pending.
     */
    fun Task<Intent>.withFailureHandler(): Task<Intent> {
        val startIntentCallback: (Intent) -> Unit = { intent ->
            try {
                // Cleared before launching, so even if startActivityForResult throws, the action
                // is not replayed on a later connect.
                pendingAction = noOpAction
                activity.startActivityForResult(intent, signInRequestCode)

            } catch (e: Throwable) {
                Log.w(logTag, "${e.message}")
            }
        }

        return addOnSuccessListener(startIntentCallback).addOnFailureListener { error ->
            Log.w(logTag, "${error.message}")
            signInInteractive()
        }
    }

    /**
     * Writes the ids into the shared Rules.ids as soon as this object is built.
     */
    init {
        // Set the Play Games ids
        val ids = Rules.ids
        ids.setAchievementId1("CgkI6MHgydUFEAIQCw")
        ids.setAchievementId2("CgkI6MHgydUFEAIQBg")
        ids.setAchievementId3("CgkI6MHgydUFEAIQAw")
        ids.setAchievementId4("CgkI6MHgydUFEAIQEA")
        ids.setAchievementId5("CgkI6MHgydUFEAIQBA")
        ids.setAchievementId6("CgkI6MHgydUFEAIQBQ")
        ids.setAchievementId7("CgkI6MHgydUFEAIQNQ")
        ids.setAchievementId8("CgkI6MHgydUFEAIQNg")
        ids.setAchievementId9("CgkI6MHgydUFEAIQNw")
        ids.setAchievementId10("CgkI6MHgydUFEAIQOA")
        ids.setAchievementId11("CgkI6MHgydUFEAIQOQ")
        ids.setAchievementId12("CgkI6MHgydUFEAIQEQ")
        ids.setAchievementId13("CgkI6MHgydUFEAIQHg")
        ids.setAchievementId14("CgkI6MHgydUFEAIQEg")
        ids.setAchievementId15("CgkI6MHgydUFEAIQEw")
        ids.setAchievementId16("CgkI6MHgydUFEAIQMQ")
        ids.setAchievementId17("CgkI6MHgydUFEAIQMg")
        ids.setAchievementId18("CgkI6MHgydUFEAIQMw")
        ids.setAchievementId19("CgkI6MHgydUFEAIQNA")
        ids.setAchievementId20("CgkI6MHgydUFEAIQFg")
        ids.setAchievementId21("CgkI6MHgydUFEAIQFw")
        ids.setAchievementId22("CgkI6MHgydUFEAIQGA")
        ids.setAchievementId23("CgkI6MHgydUFEAIQGQ")
        ids.setAchievementId24("CgkI6MHgydUFEAIQGw")
        ids.setAchievementId25("CgkI6MHgydUFEAIQHA")
        ids.setAchievementId26("CgkI6MHgydUFEAIQBw")
        ids.setAchievementId27("CgkI6MHgydUFEAIQKQ")
        ids.setAchievementId28("CgkI6MHgydUFEAIQKg")
        ids.setAchievementId29("CgkI6MHgydUFEAIQKw")
        ids.setAchievementId30("CgkI6MHgydUFEAIQLA")
        ids.setAchievementId31("CgkI6MHgydUFEAIQLQ")
        ids.setAchievementId32("CgkI6MHgydUFEAIQLg")
        ids.setAchievementId33("CgkI6MHgydUFEAIQLw")
        ids.setAchievementId34("CgkI6MHgydUFEAIQMA")
        ids.setAchievementId35("CgkI6MHgydUFEAIQAg")
        ids.setAchievementId36("CgkI6MHgydUFEAIQAQ")
    }
}
