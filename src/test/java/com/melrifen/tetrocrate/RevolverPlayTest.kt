/*
 * Drives the revolver mode through Play's launch, touch, key and frame helpers, then checks the
 * board, score, pieces and settings after each step. Each test starts a game with Play.play, sets
 * the board and the current piece directly, then sends input and advances time so that animations
 * and clears finish before the asserts. The board strings run from row 9 downward. Cells are
 * indexed row * 10 + column. Play.game always names the current screen, which Play.relaunch
 * replaces.
 */
package com.melrifen.tetrocrate

import android.content.pm.ApplicationInfo
import android.os.Vibrator
import android.view.KeyEvent
import app.game.LevelBanner
import app.screens.RevolverScreen
import app.state.PlayState
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.ui.Label
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.badlogic.gdx.backends.android.AndroidApplication

@RunWith(RobolectricTestRunner::class)
class RevolverPlayTest {
    /**
     * These are shape indices passed to Play.piece as its second argument.
     */
    private val pair = 1 // "##"
    private val bar = 2 // "###"

    /**
     * Counts filled cells on whatever screen Play.game holds now, so the count follows relaunches
     * rather than the game captured at the start of a test.
     */
    private fun filled() = Play.game.board.cells.count { it.isFilled() }

    @Test
    fun aQuickTapPlacesThePieceWhereItFits() {
        val game = Play.play("revolver")
        Play.piece(game.shape, pair, 0f, 0f)
        val next = game.nextShape
        // A tap where a cell is taken places nothing.
        Play.board("....", "....", "....", "....", "....A")
        // The board's only block, in row 5 and column 4, lies under the pair at (0, 0), so the tap
        // is refused and the count stays at 1.
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(0.5f)
        assertEquals(1, filled())
        // A slow drag moves the piece; released, it snaps to the grid and nothing is placed.
        Play.blockOf(game.shape).let { (x, y) -> Play.drag(x, y, x - 3.2f, y - 2.9f) }
        Play.seconds(0.5f)
        // Both -3.2 and -2.9 snap to the nearest whole unit, which is -3.
        assertEquals(-3f, game.shape.position.x)
        assertEquals(-3f, game.shape.position.y)
        // A zero score shows that releasing the drag placed nothing.
        assertEquals(0L, game.score.score)
        // A quick tap there places it: its cells fill and score, the next piece comes into play.
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
        // The pair at (-3, -3) lands in row 2, columns 1 and 2: its row is y + 5 and its left
        // column is x + 4 on this board.
        assertTrue(game.board.cells[2 * 10 + 1].isFilled() && game.board.cells[2 * 10 + 2].isFilled())
        // Scoring is one point per placed cell, and the pair has two.
        assertEquals(2L, game.score.score)
        assertSame(next, game.shape)
        // The piece dealt after it appears at the preview offset and at the reduced preview scale.
        assertEquals(game.computeShapeOffset(game.nextShape), game.nextShape.position)
        assertEquals(game.shapeScale, game.nextShape.scale)
        // On every screen's shape, each cell of the board and of the next piece shows whole.
        for ((w, h) in listOf(480 to 640, 320 to 470, 1080 to 1920, 1920 to 1080)) {
            // At mdpi one dp is one pixel, so w and h bound the projected coordinates directly.
            RuntimeEnvironment.setQualifiers("w${w}dp-h${h}dp-mdpi")
            // The relaunch rebuilds the game under the new qualifiers.
            Play.relaunch()
            val next = Play.game.nextShape
            // Each board cell adds its lower-left and upper-right corners: for example, it = 37
            // gives column 7 and row 3, with corners (2, -2) and (3, -1). Each block of the next
            // piece adds its centre minus and plus half the piece scale, at z = 1.
            val corners = (0 until 100).flatMap { listOf(Vector3(it % 10 - 5f, it / 10 - 5f, 0f), Vector3(it % 10 - 4f, it / 10 - 4f, 0f)) } +
                (0 until next.rotatedShape.size).flatMap { b -> Play.blockOf(next, b).let { (x, y) -> listOf(-1f, 1f).map { d -> Vector3(x + d * next.scale / 2, y + d * next.scale / 2, 1f) } } }
            for (corner in corners) {
                val p = Play.game.camera.project(corner.cpy())
                // The message names the corner, the screen size and the projected point, so a
                // failure shows which edge was crossed.
                assertTrue("$corner on ${w}x$h at $p", p.x in 0f..w.toFloat() && p.y in 0f..h.toFloat())
            }
        }
    }

    @Test
    fun fullLinesClearTogetherAndTheRestClosesIn() {
        val game = Play.play("revolver")
        Play.board(
            ".........A", ".........A", ".........A", ".........A", ".........A",
            ".........A", ".........A", ".........A", "AAAAAAA...", "A........A")
        Play.piece(game.shape, bar, 3f, -4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(0.5f)
        // The +100 text is already showing half a second in, while the clear is still running.
        assertTrue(game.bonus.active.any { it.text.toString() == "+100" })
        Play.seconds(1.5f)
        // Row 1 and column 9 cleared; the block below row 1 moved up toward the middle.
        assertEquals(1, filled())
        assertTrue(game.board.cells[1 * 10 + 0].isFilled())
        // The score is three for the bar's cells plus the 100 bonus.
        assertEquals(3L + 100, game.score.score)
        assertEquals(2, game.turns.value)
        val audio = Gdx.audio as AndroidApplication.SoundPoolAudio
        // Robolectric's SoundPool shadow records played paths, so the sound is checked by the
        // asset's absolute path.
        assertTrue(shadowOf(audio.pool).wasPathPlayed(File("src/main/assets/sounds/crash_whirl.mp3").absolutePath))
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)
        // The shadow vibrator reports the length of the last vibration.
        assertEquals(50L, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun touchesTurnThePieceAsTheRotationSettingSays() {
        val game = Play.play("revolver")
        Play.piece(game.shape, pair, 0f, 0f)
        // Slide: a drag on empty space turns the piece, snapped to a quarter turn.
        Play.drag(3.5f, 0.5f, 0.5f, 3.5f)
        Play.seconds(1f)
        assertEquals(90f, game.shape.angle)
        // Tap: a tap off the piece turns it a quarter turn back.
        analytics.GameApp.preferences.rotation = Settings.rotationTap()
        Play.tap(3.5f, -3.5f)
        Play.seconds(1f)
        assertEquals(0f, game.shape.angle)
    }

    @Test
    fun keysTurnThePieceInTheirModesAndTheVolumeKeysAreSwallowed() {
        val game = Play.play("revolver", "rotation" to Settings.rotationVolumeKeys())
        Play.piece(game.shape, pair, 0f, 0f)
        Play.key(KeyEvent.KEYCODE_VOLUME_DOWN)
        Play.seconds(1f)
        assertEquals(-90f, game.shape.angle)
        // True from onKeyDown means the activity consumed the key, so Android does not also change
        // the volume.
        assertTrue(Play.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // Slide mode: a volume key turns nothing.
        analytics.GameApp.preferences.rotation = 0
        Play.key(KeyEvent.KEYCODE_VOLUME_UP)
        Play.seconds(1f)
        assertEquals(-90f, game.shape.angle)
        // Back Button mode: BACK turns the piece instead of opening the menu.
        analytics.GameApp.preferences.rotation = Settings.rotationBackKey()
        Play.key(KeyEvent.KEYCODE_BACK)
        Play.seconds(1f)
        assertEquals(-180f, game.shape.angle)
        assertFalse(game.hud.isOpen())
    }

    @Test
    fun debugBuildsTakeTheDebugKeys() {
        val game = Play.play("revolver") as RevolverScreen
        // These keys must do nothing unless the application is flagged debuggable.
        Play.key(KeyEvent.KEYCODE_S)
        Play.key(KeyEvent.KEYCODE_L)
        assertEquals(0L, game.score.score)
        assertEquals(0, game.difficulty.level)
        // A debuggable build: S adds 100 points and L raises the level.
        RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        Play.relaunch()
        Play.key(KeyEvent.KEYCODE_ESCAPE)
        Play.frames(30)
        Play.key(KeyEvent.KEYCODE_S)
        Play.key(KeyEvent.KEYCODE_L)
        // S is worth 100 points here.
        assertEquals(100L, Play.game.score.score)
        assertEquals(1, (Play.game as RevolverScreen).difficulty.level)
    }

    @Test
    fun theNextPieceComesIntoPlayByADragOrATap() {
        val game = Play.play("revolver")
        Play.piece(game.shape, pair, 0f, 0f)
        val current = game.shape
        val next = game.nextShape
        // A drag of the next piece onto the board brings it into play at full size.
        Play.blockOf(next).let { (x, y) -> Play.drag(x, y, -3f, -2f) }
        Play.seconds(1f)
        assertSame(next, game.shape)
        assertSame(current, game.nextShape)
        assertEquals(1f, game.shape.scale)
        assertEquals(game.shapeScale, game.nextShape.scale)
        // A tap on the next piece swaps them back.
        Play.blockOf(game.nextShape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
        assertSame(current, game.shape)
        assertEquals(1f, game.shape.scale)
    }

    @Test
    fun undoTakesAClearOrTheLastMoveBack() {
        // The undoTime setting is given to the game as it starts, the same way the rotation
        // setting is given in the key test.
        val game = Play.play("revolver", "undoTime" to 3f)
        // The nine strings put seven blocks in row 1, columns 0 to 6. The bar at (3, -4) fills
        // columns 7 to 9 and completes the row.
        Play.board("....", "....", "....", "....", "....", "....", "....", "....", "AAAAAAA...")
        Play.piece(game.shape, bar, 3f, -4f)
        val placed = game.shape
        // Touching the piece during the clear reverses it and takes the bonus back.
        Play.blockOf(placed).let { (x, y) -> Play.tap(x, y) }
        // Twenty frames in, the clear is still running, so the touch below lands mid-clear.
        Play.frames(20)
        Play.blockOf(game.shape).let { (x, y) ->
            Play.touchDown(x, y)
            // A second touch takes nothing more.
            val taken = game.score.score
            Play.touchUp(x, y)
            Play.touchDown(x, y)
            assertEquals(taken, game.score.score)
            Play.touchUp(x, y)
        }
        Play.seconds(2f)
        // Seven again: the bar's three cells are gone and row 1 is back as it was.
        assertEquals(7, filled())
        assertEquals(0L, game.score.score)
        assertSame(placed, game.shape)
        // The undo button restores the move before.
        Play.piece(game.shape, pair, -3f, 2f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
        // Seven plus the pair's two cells at (-3, 2), in row 7.
        assertEquals(9, filled())
        assertTrue(game.inputProcessor.undoTable.isVisible)
        // The first child of the undo table is the undo button.
        Play.click(game.inputProcessor.undoTable.children.first())
        Play.frames(10)
        assertEquals(7, filled())
        assertEquals(0L, game.score.score)
        assertTrue(game.currentState is PlayState)
        // A restart ends what could be undone: the button hides and undo takes nothing back.
        Play.piece(game.shape, pair, -3f, 2f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(1f)
        assertTrue(game.inputProcessor.undoTable.isVisible)
        Play.click(game.inputProcessor.restartButton)
        assertFalse(game.inputProcessor.undoTable.isVisible)
        // Undo is called through the controller because the button is hidden now.
        game.inputController.undo()
        Play.frames(10)
        // Zero: the restart emptied the board, and the undo restored neither the pair nor the
        // seven earlier blocks.
        assertEquals(0, filled())
        assertEquals(0L, game.score.score)
        // A restart while a bonus floats leaves no text behind.
        Play.board("AAAAAAA...")
        Play.piece(game.shape, bar, 3f, 4f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.frames(20)
        assertTrue(game.bonus.active.notEmpty())
        Play.click(game.inputProcessor.restartButton)
        assertTrue(game.bonus.active.isEmpty)
        // Two seconds later the board is still empty: the clear cut short by the restart puts
        // nothing back.
        Play.seconds(2f)
        assertEquals(0, filled())
    }

    @Test
    fun dealsPastTheLevelsShareRaiseItAndBringTheNextShape() {
        val game = Play.play("revolver", "undoTime" to 3f) as RevolverScreen
        fun place(i: Int) {
            // Each index gets its own x and y: i = 0..7 go to x = -4..3 at y = -3, and i = 8..15
            // go to the same x at y = 0. For example, i = 13 gives (1, 0).
            Play.piece(game.shape, 0, i % 8 - 4f, i / 8 * 3 - 3f)
            Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
            Play.seconds(1f)
        }
        // A new game has dealt two of the first seven shapes; 15 placements deal 15 more.
        for (i in 0 until 15) {
            place(i)
            assertTrue(game.nextShape.shapeIndex < 7)
        }
        // Seven shapes are in play, so no eighth shape has appeared yet.
        assertEquals(7, game.shapeCount())
        // An undo takes its deal back, so placing again brings the level no nearer.
        Play.click(game.inputProcessor.undoTable.children.first())
        Play.frames(10)
        // Placing again brings the count back to 17, still inside level 0.
        place(14)
        assertEquals(0, game.difficulty.level)
        // The deal after 17 ends level 0: the eighth shape comes in as the next piece.
        place(15)
        assertEquals(1, game.difficulty.level)
        assertEquals(7, game.nextShape.shapeIndex)
        assertEquals(8, game.shapeCount())
        // Exactly one banner is shown; Play.actors(banner) lists the actors inside it.
        val banner = Play.actors().filterIsInstance<LevelBanner>().single()
        assertTrue(Play.actors(banner).any { it is Label && it.text.toString() == "1" })
    }
}
