/*
 * Checks how the game drives ads, consent, sign-in, achievements, leaderboards, analytics and the
 * in-app review by reading the counters and recorded lists that those classes expose. reset clears
 * these shared static values before and after every test, so counts such as
 * MobileAds.initializations start at zero and one test's calls do not leak into the next. Games
 * start through Play, and crossClear and gameOver bring the game to the points that the services
 * report on.
 */
package com.melrifen.tetrocrate

import analytics.GameApp
import android.app.Activity
import android.content.Intent
import app.game.ClassicScoreReporter
import app.game.TimedScoreReporter
import app.model.Rules
import com.badlogic.gdx.Input.Keys
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.play.core.review.ReviewManager
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import google.StandInSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val ids = Rules.ids

    @Before
    fun reset() {
        // By default the player is signed out, no consent form is required, consent is granted and
        // no consent error occurs.
        StandInSettings.signedIn = false
        StandInSettings.consentRequired = false
        StandInSettings.consentGiven = true
        StandInSettings.consentError = false
        // Clears the answered and updated flags on the consent information, which persist on the
        // application between tests.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).answered = false
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).updated = false
        GoogleSignIn.account = null
        GoogleSignIn.signedOut = false
        MobileAds.initializations = 0
        AchievementsClient.unlocked.clear()
        LeaderboardsClient.submitted.clear()
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear()
    }

    @After
    fun defaults() = reset()

    /**
     * Child 1 of the activity layout is the ad container, and its first child is the banner. The
     * getter reads it fresh each time, so after a rebuild it returns the new AdView.
     */
    private val banner get() = (Play.activity.layout.getChildAt(1) as android.view.ViewGroup).getChildAt(0) as AdView

    /** A row and a column at once: the cross that the reporters call a single line. */
    private fun crossClear() {
        val game = Play.game
        // Column 4 is filled in every row except row 1, and row 1 in every column except 4, so one
        // piece in that cell completes both.
        Play.board("....A", "....A", "....A", "....A", "....A", "....A", "....A", "....A", "AAAA.AAAAA", "....A")
        // Shape 0 at (-1, -4) fills the shared cell, and two seconds let the clear finish.
        Play.piece(game.shape, 0, -1f, -4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(2f)
    }

    private fun gameOver() = Play.endGame()

    @Test
    fun grantedConsentSetsTheAdsUpOnceUnderTheGameAndAWidthChangeRebuildsTheBanner() {
        StandInSettings.consentRequired = true
        val forms = UserMessagingPlatform.consentFormsShown
        Play.play("revolver")
        // The count is compared against its value before the launch, so exactly one form was shown
        // by this launch.
        assertEquals(forms + 1, UserMessagingPlatform.consentFormsShown)
        // Consent calls back twice (the form and the cached status); the ads are set up once.
        assertEquals(1, MobileAds.initializations)
        val first = banner
        assertEquals(1, first.requests.size)
        // The ad unit comes from the app's string resources.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ad_unit_id), first.adUnitId)
        val container = Play.activity.layout.getChildAt(1)
        // Laying the container out at half its width destroys the old banner and builds a new one
        // that has made a single request.
        container.layout(0, container.top, container.width / 2, container.bottom)
        assertTrue(first.destroyed)
        assertTrue(banner !== first && banner.requests.size == 1)
    }

    @Test
    fun refusedConsentOrAConsentErrorLeavesTheGameRunningWithoutAds() {
        StandInSettings.consentRequired = true
        StandInSettings.consentGiven = false
        Play.play("revolver")
        assertEquals(0, MobileAds.initializations)
        // Without consent no ad container joins the layout, which keeps one child.
        assertEquals(1, Play.activity.layout.childCount)
        Play.controller.pause().stop().destroy()
        StandInSettings.consentError = true
        Play.play("revolver")
        assertEquals(0, MobileAds.initializations)
        Play.frames(10)
        // A consent error does not keep play from starting.
        assertTrue(Play.game.currentState is app.state.PlayState)
    }

    @Test
    fun signingInRunsTheWaitingActionAndTheButtonsOpenTheirViews() {
        StandInSettings.signedIn = true
        Play.play("challenge")
        // Signed in at start without a screen; then the buttons open their views at once.
        Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        Play.click(Play.button("achievements"))
        // Robolectric records the activities started for a result, so each button's intent action
        // is read from the latest one.
        assertEquals(AchievementsClient.SHOW_ACHIEVEMENTS, shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
        Play.click(Play.button("leaderboard"))
        // The leaderboard action carries the leaderboard id after a colon.
        assertEquals("${LeaderboardsClient.SHOW_LEADERBOARD}:${ids.classicLeaderboardId()}", shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
        // A score goes to the leaderboard, and steps to the achievement.
        GameApp.gameServices.submitScore(ids.classicLeaderboardId(), 5L)
        GameApp.gameServices.incrementAchievement(ids.singleLine(), 2L)
        assertEquals(listOf(ids.classicLeaderboardId() to 5L), LeaderboardsClient.submitted)
        // The increment is recorded as the achievement id paired with 2.
        assertEquals(ids.singleLine() to 2, AchievementsClient.incremented.last())

        // Signed out, a button starts the sign-in; once it succeeds, the waiting action runs.
        Play.click(Play.button("settings"))
        Play.seconds(1f)
        // After this button, isSupported reads false, and the next achievements click has to sign
        // in.
        Play.click(Play.button("game-services"))
        assertTrue(!GameApp.gameServices.isSupported)
        Play.key(Keys.BACK)
        Play.seconds(1f)
        Play.click(Play.button("achievements"))
        val signIn = shadowOf(Play.activity).nextStartedActivityForResult
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, signIn.intent.action)
        // A successful sign-in result runs the achievements action that was waiting for it.
        shadowOf(Play.activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        assertEquals(AchievementsClient.SHOW_ACHIEVEMENTS, shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun clearsAndTheGameOverAreReportedWhenSignedInAndNothingIsSentSignedOut() {
        Play.play("revolver")
        crossClear()
        gameOver()
        // Signed out, neither the clear nor the game over unlocks or submits anything.
        assertTrue(AchievementsClient.unlocked.isEmpty() && LeaderboardsClient.submitted.isEmpty())
        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events
        assertTrue(events.none { it.first == FirebaseAnalytics.Event.SHARE })

        StandInSettings.signedIn = true
        // The relaunch makes the game start with the signed-in flag set.
        Play.relaunch()
        Play.key(Keys.ESCAPE)
        Play.frames(30)
        crossClear()
        // In the revolver mode the cross counts as one line and unlocks timedLines1.
        assertEquals(listOf(ids.timedLines1()), AchievementsClient.unlocked)
        Play.game.score.setScore(321)
        gameOver()
        // The score set directly is what the game over submits to the timed leaderboard.
        assertEquals(listOf(ids.timedLeaderboardId() to 321L), LeaderboardsClient.submitted)
    }

    @Test
    fun theTrackerLogsScreensGameOversThemesUnlocksAndThePromptsAnswers() {
        StandInSettings.signedIn = true
        Play.play("challenge")
        crossClear()
        repeat(3) {
            // SPACE is sent before the second and third game overs, each ended with a score of
            // 600.
            if (it > 0) Play.key(Keys.SPACE)
            Play.game.score.setScore(600)
            gameOver()
        }
        Play.click(Play.label("Yes!"))
        Play.seconds(1f)
        Play.click(Play.label("Sure, I'll rate"))
        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events
        val names = events.map { it.first }
        assertTrue(names.containsAll(listOf("screen_challenge", "theme_load_tetrocrate", "gameover__", "post_score", "rate_show_dialog", "rate_enjoy_rate")))
        // The unlock from the cross clear is logged as a SHARE event whose ITEM_ID is the
        // achievement id.
        assertEquals(ids.singleLine(), events.first { it.first == FirebaseAnalytics.Event.SHARE }.second!!.getString(FirebaseAnalytics.Param.ITEM_ID))
        assertEquals("challenge", events.first { it.first == "post_score" }.second!!.getString("character"))
    }

    @Test
    fun theReviewFlowIsAskedAtMostOnceEvery31Days() {
        Play.play("challenge")
        // One day is 86,400,000 ms.
        val day = 24L * 3600 * 1000
        // Backdated 32 days, which is past the 31-day limit.
        GameApp.preferences.rateShowTime = System.currentTimeMillis() - 32 * day
        val requested = ReviewManager.requested
        val launched = ReviewManager.launched
        GameApp.platform.rateInApp(0)
        var frames = 0
        // The review launch does not happen within the call, so frames are stepped with short
        // sleeps until launched moves, giving up after 500 frames.
        while (ReviewManager.launched == launched && frames++ < 500) {
            Play.frames(1)
            Thread.sleep(2)
        }
        assertEquals(requested + 1, ReviewManager.requested)
        assertEquals(launched + 1, ReviewManager.launched)
        // rateShowTime is reset to the moment of this request.
        assertTrue(System.currentTimeMillis() - GameApp.preferences.rateShowTime < day)
        GameApp.platform.rateInApp(0)
        // Under 31 days have passed since the new rateShowTime, so the second call requests
        // nothing.
        assertEquals(requested + 1, ReviewManager.requested)
    }

    @Test
    fun theReportersNameALineAchievementByRowsAndColumnsAndAPointTierByItsLowerBound() {
        Play.play("challenge")
        val game = Play.game
        val board = game.board
        // Each case starts from no unlocks and no marked lines, sets the marked rows and columns,
        // turns and score, and returns exactly what reportScore unlocked.
        fun reported(rules: Rules, rows: IntArray, cols: IntArray, turns: Int, score: Long): List<String> {
            AchievementsClient.unlocked.clear()
            board.markedRows.clear()
            board.markedCols.clear()
            rows.forEach { board.markedRows.add(it) }
            cols.forEach { board.markedCols.add(it) }
            game.turns.value = turns
            game.score.setScore(score)
            rules.reportScore(game)
            return AchievementsClient.unlocked.toList()
        }
        StandInSettings.signedIn = true
        // Pause and resume are cycled after signedIn is set, so that reportScore below runs signed
        // in.
        Play.controller.pause().resume()
        val classic = ClassicScoreReporter()
        val timed = TimedScoreReporter()
        assertEquals(listOf(ids.doubleLines()), reported(classic, intArrayOf(1, 2), intArrayOf(3, 4), 3, 0))
        assertEquals(listOf(ids.tripleLines()), reported(classic, intArrayOf(1, 2, 3), intArrayOf(), 3, 0))
        // Two rows with no columns unlock nothing, even at a score of 4999.
        assertEquals(listOf<String>(), reported(classic, intArrayOf(1, 2), intArrayOf(), 3, 4999))
        // A score of 10000 reaches points5k, the tier whose lower bound is 5000, and not
        // points10k; 100 turns adds score100.
        assertEquals(listOf(ids.score100(), ids.points5k()), reported(classic, intArrayOf(), intArrayOf(), 100, 10000))
        // A score of 10001 moves into the 10k tier, and 101 turns no longer unlocks score100.
        assertEquals(listOf(ids.points10k()), reported(classic, intArrayOf(), intArrayOf(), 101, 10001))
        assertEquals(listOf(ids.timedLines6(), ids.timedPoints10k()), reported(timed, intArrayOf(1, 2, 3), intArrayOf(4, 5, 6), 99, 25000))
        // Seven rows with a score of 9999 unlock no timed achievement.
        assertEquals(listOf<String>(), reported(timed, intArrayOf(1, 2, 3, 4, 5, 6, 7), intArrayOf(), 99, 9999))
    }
}
