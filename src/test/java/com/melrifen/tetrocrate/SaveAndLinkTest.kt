/*
 * Checks that a saved game survives a relaunch unchanged, that a foreign or damaged save gives a
 * fresh game, that links choose the mode, and that values from the earlier preference files move
 * into GameApp.preferences. Each test seeds settings or files, launches through Play, and then
 * compares what the new screen holds.
 */
package com.melrifen.tetrocrate

import analytics.GameApp
import analytics.SaveStore
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import app.screens.ChallengeScreen
import app.screens.RevolverScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveAndLinkTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Places shape 1 at (0, 0) on whatever game is current and waits a second, so the board and
     * score differ from a fresh game.
     */
    private fun placeAPiece() {
        val game = Play.game
        Play.piece(game.shape, 1, 0f, 0f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
    }

    @Test
    fun aSavedGameComesBackTheSame() {
        // A returning player with no mode stored opens the mode of the higher best score.
        Play.settings("launch" to 1L, "bestchallenge" to 990L, "bestrevolver" to 100L)
        Play.launch()
        Play.key(com.badlogic.gdx.Input.Keys.ESCAPE)
        Play.frames(30)
        assertTrue(Play.game is ChallengeScreen)
        placeAPiece()
        // The text snapshot taken here must match the one taken after the relaunch.
        val before = Play.describe()
        Play.relaunch()
        assertTrue(Play.game is ChallengeScreen)
        assertEquals(before, Play.describe())
    }

    @Test
    fun aSaveFromAnotherVersionOrADamagedOneGivesAFreshGame() {
        Play.play("challenge")
        placeAPiece()
        // Written while the activity is closed, as the other version would have left it.
        Play.controller.pause().stop().destroy()
        SaveStore().save(GameApp.instance, "app.state", "Android 1.0")
        Play.launch()
        assertEquals(0L, Play.game.score.score)
        assertTrue(Play.game.board.cells.all { it.isEmpty() })

        Play.controller.pause().stop().destroy()
        // 64 bytes counting up from 0 cannot be read as a save.
        File(Play.activity.filesDir, "app.state").writeBytes(ByteArray(64) { it.toByte() })
        Play.launch()
        assertEquals(0L, Play.game.score.score)
    }

    @Test
    fun linksOpenTheModeTheyName() {
        Play.settings("launch" to 1L, "game" to "revolver")
        // The stored mode is revolver, and this link overrides it.
        Play.launch(Intent(Intent.ACTION_VIEW, Uri.parse("tetrocrate://challenge")))
        Play.frames(2)
        assertTrue(Play.game is ChallengeScreen)
        Play.key(com.badlogic.gdx.Input.Keys.ESCAPE)
        Play.frames(30)
        placeAPiece()
        // The mode opened by the link is the one the next plain launch opens.
        Play.relaunch()
        assertTrue(Play.game is ChallengeScreen)
        // The mode name in this link is capitalised, and it still opens the revolver mode.
        Play.relaunch(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.example/tetrocrate/Revolver")))
        Play.frames(2)
        assertTrue(Play.game is RevolverScreen)
    }

    @Test
    fun theEarlierEditionsSettingsAreTakenOverOnTheFirstStart() {
        val old = PreferenceManager.getDefaultSharedPreferences(context)
        old.edit().putBoolean("Sound", false).putBoolean("Vibration", false).putBoolean("GoogleConnectOnStart", true).commit()
        val stats = context.getSharedPreferences("GameStats", Context.MODE_PRIVATE)
        stats.edit().putInt("Revolverbest", 1200).putInt("best", 800).putInt("launchCount", 7).commit()
        Play.launch()
        val settings = GameApp.preferences
        assertFalse(settings.sound)
        assertFalse(settings.vibrate)
        assertTrue(settings.gameservices)
        assertEquals(1200L, settings.getBestScore("revolver"))
        assertEquals(800L, settings.getBestScore("challenge"))
        // launchCount 7 becomes 8: the old count carries over and this start is added to it.
        assertEquals(8L, settings.launch)
        // Both old stores are emptied once their values have been copied.
        assertTrue(old.all.isEmpty() && stats.all.isEmpty())
    }
}
