/*
 * Implements the Analytics callbacks by forwarding them to Firebase Analytics. Generic events
 * become a single event name built from their arguments. Scores and unlocks are sent with
 * parameter bundles, and session start and stop map to fixed event names. Timing calls record
 * nothing.
 */
package app.game

import analytics.Analytics
import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application

class FirebaseTracker(activity: Activity) : Analytics() {

    private val tag = "Analytics"

    private val firebase = FirebaseAnalytics.getInstance(activity)

    override fun logEvent(category: String, action: String, label: String) {
        // Only hyphens in the label become underscores before lowercasing; ("Menu", "Click",
        // "Play-Now") gives "menu_click_play_now".
        val formattedId = (category + "_" + action + "_" + label.replace("-", "_")).lowercase()

        firebase.logEvent(formattedId, null)
    }

    override fun trackTiming(category: String, variable: String, label: String, value: Long) {

    }

    override fun submitScore(mode: String, score: Long) {
        if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(tag, "Submitting score "+score+" to "+mode)
        Bundle().apply {
            putLong("score", score)
            // The mode is sent under the "character" parameter next to the score.
            putString("character", mode)
        }.let {
            firebase.logEvent("post_score", it)
        }
    }

    override fun setScreenName(screenName: String) {
        if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(tag, "Set screen to "+screenName)

        firebase.logEvent("screen_" + screenName.lowercase(), null)
    }

    override fun startSession() {
        // Session start and stop are reported as tutorial_begin and tutorial_complete.
        firebase.logEvent("tutorial_begin", null)
    }

    override fun stopSession() {
        firebase.logEvent("tutorial_complete", null)
    }

    override fun trackUnlock(type: String, id: String) {
        if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(tag, "Unlocked "+type+" "+id)
        Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        }.let {
            // An unlock is sent as the standard share event, with the item id and content type
            // taken from the arguments.
            firebase.logEvent(FirebaseAnalytics.Event.SHARE, it)
        }
    }

}
