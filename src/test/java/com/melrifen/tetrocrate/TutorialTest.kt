/*
 * Robolectric tests of the game's tutorial, driven through the Play helper. Each test launches the
 * game, moves and taps the current piece, advances simulated time with Play.seconds, and then
 * reads the tutorial's current step text or checks the board. The full run follows three scripted
 * placements, plus two extra seconds, through to normal play, then relaunches. The shorter runs
 * skip the intro, or make an unscripted move and find the first step still showing.
 * assertNormalPlay holds the checks that must hold both when the tutorial ends and when it is
 * skipped.
 */
package com.melrifen.tetrocrate

import app.screens.RevolverScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    /**
     * Null once the tutorial is gone, so the tests use step!! only while a step is still expected.
     */
    private val step get() = Play.game.tutorial?.currentStep?.text

    /** Drags the current piece by whole cells and taps it there. */
    private fun moveAndTap(dx: Float, dy: Float) {
        Play.blockOf(Play.game.shape).let { (x, y) -> Play.drag(x, y, x + dx, y + dy) }
        Play.seconds(0.5f)
        // The tap is aimed at the piece's new position: blockOf is asked again after the drag and
        // the half-second of simulated time.
        Play.blockOf(Play.game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
    }

    private fun assertNormalPlay() {
        val game = Play.game
        assertNull(game.tutorial)
        assertTrue(game.inputProcessor.restartButton.isVisible)
        assertEquals(1f, game.nextPosition.z)
        assertEquals(game.computeShapeOffset(game.nextShape), game.nextShape.position)
        assertEquals(game.shapeScale, game.nextShape.scale)
    }

    @Test
    fun theScriptedPlacementsWalkThroughTheStepsToNormalPlay() {
        Play.launch()
        val game = Play.game as RevolverScreen
        assertTrue(step!!.startsWith("Drag the piece"))
        assertTrue(Play.shown(Play.label("SKIP INTRO")))
        moveAndTap(-2f, -3f)
        assertTrue(step!!.startsWith("Well done"))
        moveAndTap(0f, -4f)
        assertTrue(step!!.startsWith("A full row"))
        moveAndTap(3f, -3f)
        Play.seconds(2f)
        assertNormalPlay()
        assertEquals(12L + 25, game.score.score)
        assertEquals(1f, game.inputProcessor.buttonTable.color.a)
        // A started tutorial is not shown again.
        Play.relaunch()
        assertNull(Play.game.tutorial)
    }

    @Test
    fun skipIntroEndsItAtOnce() {
        Play.launch()
        Play.click(Play.label("SKIP INTRO"))
        Play.seconds(1f)
        assertNormalPlay()
    }

    @Test
    fun aPlacementOtherThanTheScriptedOneDoesNotCount() {
        Play.launch()
        moveAndTap(1f, 1f)
        assertTrue(Play.game.board.cells.all { it.isEmpty() })
        assertTrue(step!!.startsWith("Drag the piece"))
    }
}
