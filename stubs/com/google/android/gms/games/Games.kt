// Stand-ins for the Play Games clients (minified as Y1.*): e_2 hands out the clients of a signed-in
// account; a_2 achievements, k_2 leaderboards, c_2 snapshots, q_2 events, f_2 games. The clients
// record what was unlocked, incremented and submitted, and answer with the intents of the views
// they open.
package Y1

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import v2.j_2

private fun intentTask(action: String) = j_2<Intent>().apply { setResult(Intent(action)) }

class a_2 {
    /** getAchievementsIntent */
    fun e() = intentTask(SHOW_ACHIEVEMENTS)

    /** unlock */
    fun f(id: String) {
        unlocked += id
    }

    /** increment */
    fun b(id: String, steps: Int) {
        incremented += id to steps
    }

    companion object {
        const val SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS"
        val unlocked = mutableListOf<String>()
        val incremented = mutableListOf<Pair<String, Int>>()
    }
}

class k_2 {
    /** getLeaderboardIntent */
    fun g(id: String) = intentTask("$SHOW_LEADERBOARD:$id")

    /** getAllLeaderboardsIntent */
    fun a() = intentTask(SHOW_LEADERBOARDS)

    /** submitScore */
    fun d(id: String, score: Long) {
        submitted += id to score
    }

    companion object {
        const val SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD"
        const val SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS"
        val submitted = mutableListOf<Pair<String, Long>>()
    }
}

class c_2

class q_2

class f_2 {
    var viewForPopups: View? = null
        private set

    /** setViewForPopups */
    fun h(view: View?) {
        viewForPopups = view
    }
}

object e_2 {
    @JvmStatic fun a(activity: Activity, account: GoogleSignInAccount) = a_2()
    @JvmStatic fun b(activity: Activity, account: GoogleSignInAccount) = c_2()
    @JvmStatic fun c(activity: Activity, account: GoogleSignInAccount) = f_2()
    @JvmStatic fun d(activity: Activity, account: GoogleSignInAccount) = k_2()
    @JvmStatic fun e(activity: Activity, account: GoogleSignInAccount) = q_2()
}
