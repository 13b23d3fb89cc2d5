/*
 * Robolectric tests of the pause menu and its settings panel: opening and closing it, switching
 * mode, the game services, quitting, and how every setting is stored in the "app" preferences,
 * read back on the next start and felt in play. Buttons are found by skin style, images by
 * drawable and labels by text, and each lookup must match exactly one shown actor.
 */
package com.melrifen.tetrocrate

import analytics.GameApp
import android.content.Context
import app.game.Theme
import app.screens.ChallengeScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.ump.UserMessagingPlatform
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.badlogic.gdx.backends.android.AndroidApplication

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * The game's own preferences file, read directly to see what was stored.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)

    private fun openSettings() {
        // Escape toggles the menu, so it is pressed only when the menu is closed; the waits let
        // each panel finish sliding before the next click.
        if (!Play.game.hud.isOpen()) Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        Play.click(Play.button("settings"))
        Play.seconds(1f)
    }

    @Test
    fun thePauseButtonEscapeAndBackOpenAndCloseTheMenuAndPlayClosesIt() {
        val game = Play.play("revolver")
        Play.click(Play.button("pause"))
        assertTrue(game.hud.isOpen())
        // Escape closes an open menu, and Back opens a closed one.
        Play.key(Keys.ESCAPE)
        assertFalse(game.hud.isOpen())
        Play.key(Keys.BACK)
        assertTrue(game.hud.isOpen())
        Play.seconds(1f)
        Play.click(Play.image("play"))
        assertFalse(game.hud.isOpen())
    }

    @Test
    fun theOtherModesCardSwitchesToItAndItOpensNextTime() {
        Play.play("revolver")
        Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        // Choosing the other mode's card swaps screens, leaves the menu open, and stores the mode
        // for the next start.
        Play.click(Play.label("CHALLENGE"))
        assertTrue(Play.game is ChallengeScreen)
        assertTrue(Play.game.hud.isOpen())
        assertEquals("challenge", prefs.getString("game", null))
        Play.relaunch()
        assertTrue(Play.game is ChallengeScreen)
    }

    @Test
    fun theAchievementsAndLeaderboardButtonsGoToTheGameServices() {
        Play.play("challenge")
        Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        Play.click(Play.button("achievements"))
        // Each button starts the sign-in activity for a result, checked here by its action.
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
        Play.click(Play.button("leaderboard"))
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun settingsSlideInAndBackSlidesThemOut() {
        Play.play("revolver")
        Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        val menu = Play.label("CHALLENGE")
        openSettings()
        // Three parents up from the Rotation label is the container of the settings panels.
        val panels = Play.label("Rotation").parent.parent.parent
        assertTrue(Play.shown(panels))
        assertFalse(Play.shown(menu))
        Play.click(Play.label("BACK"))
        Play.seconds(1f)
        assertFalse(panels.isVisible)
        assertTrue(Play.shown(menu))
        openSettings()
        // The Back key leaves settings for the menu rather than closing the menu.
        Play.key(Keys.BACK)
        Play.seconds(1f)
        assertTrue(Play.shown(menu))
        assertTrue(Play.game.hud.isOpen())
    }

    @Test
    fun quitEndsTheApp() {
        Play.play("revolver")
        Play.key(Keys.ESCAPE)
        Play.seconds(1f)
        Play.click(Play.image("quit"))
        assertTrue(Play.activity.isFinishing)
    }

    @Test
    fun everySettingIsStoredAndShownOnTheNextStart() {
        Play.play("revolver")
        openSettings()
        Play.click(Play.button("sound"))
        Play.click(Play.button("vibrate"))
        // One click on each setting steps it once from its default: Slide to Slide/Tap, Default to
        // Shrink, Normal to Fast, and the theme to the next one.
        Play.click(Play.label("UNDO"))
        Play.click(Play.label("Slide"))
        Play.click(Play.label("Default"))
        Play.click(Play.label("Normal"))
        Play.click(Play.image("theme"))
        assertFalse(prefs.getBoolean("sound", true))
        assertFalse(prefs.getBoolean("vibrate", true))
        assertEquals(3f, prefs.getFloat("undoTime", 0f))
        assertEquals(1, prefs.getInt("rotation", 0))
        assertEquals(1, prefs.getInt("anim", 0))
        assertEquals(1.7f, prefs.getFloat("speed", 1f))
        assertEquals("silver-lining", prefs.getString("theme", null))
        assertEquals(Color.valueOf("212121ff"), Theme.color.foreground)

        Play.relaunch()
        openSettings()
        assertFalse(Play.button("sound").isChecked)
        assertFalse(Play.button("vibrate").isChecked)
        assertTrue(Play.button("undo-icon").isChecked)
        // label throws unless exactly one shown label matches, so these lines check the names the
        // settings read back as.
        Play.label("Slide/Tap")
        Play.label("Shrink")
        Play.label("Fast")
        assertEquals(Color.valueOf("212121ff"), Theme.color.foreground)
    }

    @Test
    fun theGameServicesAndPersonalDataButtonsSignInAndOpenThePrivacyOptions() {
        google.StandInSettings.signedIn = false
        Play.play("revolver")
        openSettings()
        Play.click(Play.button("game-services"))
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, shadowOf(Play.activity).nextStartedActivityForResult.intent.action)
        // Where no privacy options are required, there is no personal-data button.
        assertTrue(Play.actors().none { it is Image && it.drawable === assets.Assets.skin.getDrawable("personal-data") && Play.shown(it) })
        // consentRequired sits in a shared object, so finally puts it back for the tests that
        // follow.
        google.StandInSettings.consentRequired = true
        try {
            Play.relaunch()
            openSettings()
            val shown = UserMessagingPlatform.privacyOptionsShown
            Play.click(Play.image("personal-data"))
            Play.frames(2)
            // The click and two frames show the privacy options exactly once.
            assertEquals(shown + 1, UserMessagingPlatform.privacyOptionsShown)
        } finally {
            google.StandInSettings.consentRequired = false
        }
    }

    @Test
    fun settingsTakeEffectInPlay() {
        val game = Play.play("revolver", "sound" to false, "anim" to 3)
        val pool = shadowOf((Gdx.audio as AndroidApplication.SoundPoolAudio).pool)
        // Sound off: placing and clearing play nothing. Undo off: no undo after the move.
        Play.board("....", "....", "....", "....", "....", "....", "....", "....", "AAAAAAA...")
        Play.piece(game.shape, 2, 3f, -4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.frames(30)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(2f)
        assertEquals(0, game.board.cells.count { it.isFilled() })
        assertFalse(pool.wasPathPlayed(File("src/main/assets/sounds/drop.mp3").absolutePath))
        assertFalse(game.inputProcessor.undoTable.isVisible)
        // Animation "Blast" clears a single line with the explosion, heard once sound is on.
        GameApp.preferences.sound = true
        Play.board("....", "....", "....", "....", "....", "....", "....", "....", "AAAAAAA...")
        Play.piece(game.shape, 2, 3f, -4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(2f)
        assertTrue(pool.wasPathPlayed(File("src/main/assets/sounds/crash_explode.mp3").absolutePath))
        // Speed: at "Max" a placement is done in a few frames; at "Normal" it is not.
        Play.piece(game.shape, 0, -4f, 4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.frames(8)
        assertFalse(game.board.cells[9 * 10 + 1].isFilled())
        Play.seconds(1f)
        GameApp.preferences.speed = 5f
        Play.piece(game.shape, 0, 2f, 4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.frames(8)
        // At x 2 the block goes to column 7 of row 9, cell 97, and at speed 5 it lands within the
        // same eight frames.
        assertTrue(game.board.cells[9 * 10 + 7].isFilled())
    }

    @Test
    fun theStoredThemeLoadsAtStartAndAnUnknownNameFallsBackToTheFirst() {
        Play.play("revolver", "theme" to "midnight")
        assertEquals(Color.valueOf("e8eaf6ff"), Theme.color.foreground)
        Play.settings("theme" to "no-such-theme")
        Play.relaunch()
        // An unknown stored name loads the first theme, whose foreground is white.
        assertEquals(Color.WHITE, Theme.color.foreground)
    }

    @Test
    fun theSettingButtonsCycleAndWrapAround() {
        // Each setting starts at its last step, so one click wraps it to the first.
        Play.play("revolver", "rotation" to 5, "speed" to 5f, "theme" to "midnight")
        openSettings()
        Play.click(Play.label("Menu Button"))
        assertEquals(0, GameApp.preferences.rotation)
        Play.label("Slide")
        Play.click(Play.label("Max"))
        // The speed steps run Slow 0.5, Normal 1, Fast 1.7 and Max 5, and after Max comes 0.5.
        assertEquals(0.5f, GameApp.preferences.speed)
        Play.label("Slow")
        Play.click(Play.image("theme"))
        assertEquals("tetrocrate", GameApp.preferences.theme)
        // A speed that no step names counts as the first step.
        GameApp.preferences.speed = 9f
        Play.click(Play.label("Slow"))
        // 9 matches no step, so it counts as Slow, and one click moves it to 1.
        assertEquals(1f, GameApp.preferences.speed)
    }
}
