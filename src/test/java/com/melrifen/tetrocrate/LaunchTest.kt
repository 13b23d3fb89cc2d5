/*
 * Robolectric tests of what the launcher opens: the revolver tutorial on the first start, and the
 * last mode played on later starts, with its menu open.
 */
package com.melrifen.tetrocrate

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.screens.ChallengeScreen
import app.screens.RevolverScreen
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstLaunchOpensTheRevolverTutorialOnAnEmptyBoard() {
        Play.launch()
        // A second is 62 frames, long enough for the bubble's 0.4 s fade to finish.
        Play.seconds(1f)
        val game = Play.game
        assertTrue(game is RevolverScreen)
        assertTrue(game.tutorial!!.currentStep!!.text!!.startsWith("Drag the piece"))
        assertEquals(100, game.board.cells.size)
        assertTrue(game.board.cells.all { it.isEmpty() })
        // The current piece waits on the board, the next one in its slot, hidden during step one.
        assertEquals(1f, game.shape.position.z)
        assertEquals(1f, game.shape.scale)
        assertEquals(game.computeShapeOffset(game.nextShape), game.nextShape.position)
        assertEquals(game.camera.position.z, game.nextShape.position.z)
        // The stage acts (the tutorial text has faded in) and draws.
        assertTrue(game.inputProcessor.actors.any { it is overlay.Bubble && it.color.a == 1f })
        assertTrue((game.inputProcessor.batch as SpriteBatch).totalRenderCalls > 0)
    }

    @Test
    fun laterLaunchesOpenTheLastPlayedMode() {
        // A launch count of 2 and a stored mode make this a returning start. Play.launch is used
        // rather than Play.play, so the pause menu stays open.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
            .putLong("launch", 2).putString("game", "challenge").commit()
        Play.launch()
        val game = Play.game
        assertTrue(game is ChallengeScreen)
        assertNull(game.tutorial)
        assertTrue(game.hud.isOpen())
        // Outside the tutorial, the next piece rests on the piece plane at z 1.
        assertEquals(1f, game.nextShape.position.z)
    }
}
