// Stand-ins for the Play Games clients: Games hands out the clients of a signed-in account
// (AchievementsClient, LeaderboardsClient, SnapshotsClient, EventsClient, GamesClient). The clients
// record what was unlocked, incremented and submitted, and answer with the intents of the views
// they open.
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task

private fun intentTask(action: String) = Task<Intent>().apply { setResult(Intent(action)) }

class AchievementsClient {
    val achievementsIntent: Task<Intent> get() = intentTask(SHOW_ACHIEVEMENTS)

    /**
     * Only records into the shared list, unlike Play Games, which sends the unlock to its servers.
     */
    fun unlock(id: String) {
        unlocked += id
    }

    fun increment(id: String, steps: Int) {
        incremented += id to steps
    }

    companion object {
        const val SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS"
        val unlocked = mutableListOf<String>()
        val incremented = mutableListOf<Pair<String, Int>>()
    }
}

class LeaderboardsClient {
    fun getLeaderboardIntent(id: String) = intentTask("$SHOW_LEADERBOARD:$id")

    val allLeaderboardsIntent: Task<Intent> get() = intentTask(SHOW_LEADERBOARDS)

    fun submitScore(id: String, score: Long) {
        submitted += id to score
    }

    companion object {
        const val SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD"
        const val SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS"
        val submitted = mutableListOf<Pair<String, Long>>()
    }
}

/**
 * Empty, like EventsClient below; Play Games' versions save games and record events.
 */
class SnapshotsClient

class EventsClient

class GamesClient {
    var viewForPopups: View? = null
        private set

    fun setViewForPopups(view: View?) {
        viewForPopups = view
    }
}

object Games {
    @JvmStatic fun getAchievementsClient(activity: Activity, account: GoogleSignInAccount) = AchievementsClient()
    @JvmStatic fun getSnapshotsClient(activity: Activity, account: GoogleSignInAccount) = SnapshotsClient()
    @JvmStatic fun getGamesClient(activity: Activity, account: GoogleSignInAccount) = GamesClient()
    @JvmStatic fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient()
    @JvmStatic fun getEventsClient(activity: Activity, account: GoogleSignInAccount) = EventsClient()
}
