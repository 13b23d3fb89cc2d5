/*
 * Robolectric tests of the end of a game and of the rating prompt that follows good games.
 * Play.endGame fills the board as a checkerboard so no piece fits, sets the score and taps; after
 * three seconds the game-over panel is up, and a tap or Space starts the next game. The helpers
 * look up the panel, the dialog and the buttons afresh on each use, and give null when there is
 * none or more than one on the stage.
 */
package com.melrifen.tetrocrate

import android.content.Intent
import app.screens.ChallengeScreen
import app.state.GameOverState
import app.state.PlayState
import app.ui.GameOverPanel
import app.ui.RateDialog
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameOverTest {
    private val stage get() = Play.game.inputProcessor
    private val panel get() = Play.actors().filterIsInstance<GameOverPanel>().singleOrNull()
    private val dialog get() = Play.actors().filterIsInstance<RateDialog>().singleOrNull()

    private fun gameOver(points: Long) = Play.endGame(points)

    /**
     * Only a shown TextButton whose text matches counts.
     */
    private fun button(text: String) = Play.actors().filterIsInstance<TextButton>().singleOrNull { it.text.toString() == text && Play.shown(it) }

    /** Three good games end with the prompt's question. */
    private fun prompt() {
        Play.play("challenge")
        gameOver(600)
        repeat(2) {
            Play.key(com.badlogic.gdx.Input.Keys.SPACE)
            gameOver(600)
        }
        assertTrue(Play.actors().any { it is Label && it.text.toString() == "Enjoying TetroCrate?" && Play.shown(it) })
    }

    @Test
    fun aChallengeGameEndsWithItsScoreAndABestScoreOfItsOwn() {
        val game = Play.play("challenge")
        assertTrue(game is ChallengeScreen)
        gameOver(200)
        assertTrue(game.currentState is GameOverState)
        assertEquals("200", panel!!.score.text.toString())
        assertEquals(Color.WHITE, panel!!.score.color)
        assertTrue(Play.actors(panel!!).any { it is Label && it.text.toString() == "YOUR SCORE" })
        assertEquals(200L, analytics.GameApp.preferences.getBestScore("challenge"))
        // Best scores are kept per mode, so the revolver best is untouched.
        assertEquals(0L, analytics.GameApp.preferences.getBestScore("revolver"))

        // A tap continues with a fresh game of the same mode.
        Play.tap(0f, 0f)
        // Two frames let the restart finish before the test checks that the panel is gone.
        Play.frames(2)
        assertNull(panel)
        assertTrue(game.currentState is PlayState)
        assertEquals(0L, game.score.score)
        assertTrue(game.board.cells.all { it.isEmpty() })

        // A better game stores its score and is told so in gold.
        gameOver(300)
        assertEquals(Color.GOLD, panel!!.score.color)
        assertTrue(Play.actors(panel!!).any { it is Label && it.text.toString() == "HIGH SCORE!" })
        assertEquals(300L, analytics.GameApp.preferences.getBestScore("challenge"))
        // A worse one leaves the best as it is.
        Play.tap(0f, 0f)
        gameOver(250)
        assertEquals(300L, analytics.GameApp.preferences.getBestScore("challenge"))
    }

    @Test
    fun shareHandsTheScoreToThePlatformsShare() {
        Play.play("challenge")
        gameOver(120)
        Play.click(Play.actors(panel!!).first { it is Label && it.text.toString() == "SHARE" })
        val chooser = shadowOf(Play.activity).nextStartedActivity
        // The started activity is a chooser, and the send intent it wraps is in EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Just scored 120 in TetroCrate https://play.google.com/"))
        // Sharing does not continue the game.
        assertTrue(Play.game.currentState is GameOverState)
    }

    @Test
    fun thePromptComesAfterAFewGoodGamesAndNotAgainWithinItsInterval() {
        Play.play("challenge")
        gameOver(600)
        Play.tap(0f, 0f)
        // The 400-point game does not count, so the fourth game here is only the third good one,
        // and it is the first to bring the dialog.
        gameOver(400)
        Play.tap(0f, 0f)
        gameOver(600)
        assertNull(button("Yes!"))
        Play.tap(0f, 0f)
        gameOver(600)
        assertTrue(dialog!!.hasParent())
        // Left unanswered, it does not come back within hours, however many good games follow.
        repeat(6) {
            // Space continues to the next game, as a tap would.
            Play.key(com.badlogic.gdx.Input.Keys.SPACE)
            gameOver(600)
            assertNull(button("Yes!"))
        }
        // Leaving the prompt unanswered does not mark the game as rated.
        assertFalse(analytics.GameApp.preferences.rated)
    }

    @Test
    fun yesLeadsToTheRatingPanelWhoseSureOpensTheStore() {
        prompt()
        Play.click(button("Yes!")!!)
        // A second lets the dialog change panels before the next button is looked up.
        Play.seconds(1f)
        Play.click(button("Sure, I'll rate")!!)
        // The activity opened views the app's own package through a market: URI, and rated is
        // stored.
        assertEquals("market://details?id=com.melrifen.tetrocrate", shadowOf(Play.activity).nextStartedActivity.dataString)
        assertTrue(analytics.GameApp.preferences.rated)
    }

    @Test
    fun notReallyLeadsToTheFeedbackPanelWhoseOkComposesTheMail() {
        prompt()
        Play.click(button("Not really")!!)
        Play.seconds(1f)
        Play.click(button("Ok, sure")!!)
        val mail = shadowOf(Play.activity).nextStartedActivity.dataString!!
        assertTrue(mail.startsWith("mailto:support@studio.example?subject=TetroCrate%202.6.3&body="))
        // The decoded body ends with the device model and the Android release, on separate lines.
        assertTrue(android.net.Uri.decode(mail).endsWith("${android.os.Build.MODEL}\nAndroid ${android.os.Build.VERSION.RELEASE}"))
    }

    @Test
    fun noThanksClosesAndTheAnswerIsRemembered() {
        prompt()
        Play.click(button("Yes!")!!)
        Play.seconds(1f)
        Play.click(button("No, thanks")!!)
        assertNull(dialog)
        repeat(4) {
            Play.key(com.badlogic.gdx.Input.Keys.SPACE)
            gameOver(600)
            // Four more good games bring no prompt, so the refusal is remembered.
            assertNull(button("Yes!"))
        }
    }
}
