/*
 * Robolectric tests of the game's core rules, each run on a fresh challenge game launched by Play.
 * Boards are drawn with Play.board, top row first. Coordinates are centred: on ten columns, a
 * piece's x is the left edge of its cell, x -5 is column 0, and a cell's middle lies half a unit
 * further. The bar spans one cell on each side of its position.
 */
package com.melrifen.tetrocrate

import app.game.Board
import app.game.ShapeDefinitions
import app.game.ShapeSet
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that play rests on: lines in Board, clamping and hit-testing in Piece, the bonus for lines at once. */
@RunWith(RobolectricTestRunner::class)
class BoardRulesTest {
    private val bar = 2 // "###"

    @Before
    fun start() {
        // Every test starts from a returning player's challenge game with the menu closed.
        Play.play("challenge")
    }

    @Test
    fun fullRowsAndColumnsAreMarkedAndTheRestShiftsTowardTheMiddle() {
        val board = Play.game.board
        Play.board(
            ".......A..", ".......A..", "..A....A..", ".......A..", ".......A..",
            ".......A..", "AAAAAAAAAA", ".......A..", ".......A..", ".......A.A")
        // Drawn string 7 is board row 3, which is full, and so is column 7: two lines, one of them
        // a row.
        assertEquals(2, board.clearFullLines())
        assertTrue(board.markedRows.contains(3) && board.markedCols.contains(7))
        assertEquals(1, board.markedRowCount)
        // Below the middle, rows under the cleared row move up; right of it, columns move left.
        assertArrayEquals(intArrayOf(1, 1, 1, 1, 0, 0, 0, 0, 0, 0), board.shiftRows)
        assertArrayEquals(intArrayOf(0, 0, 0, 0, 0, 0, 0, -1, -1, -1), board.shiftCols)
        board.clearMarkedLines()
        // The block at row 0, column 9 moves up and left to cell 18. The one at row 7, column 2
        // lies above and left of the middle, so it stays at 72.
        assertEquals(listOf(1 * 10 + 8, 7 * 10 + 2), board.cells.indices.filter { board.cells[it].isFilled() })
        assertEquals(0, board.markedCount)
    }

    @Test
    fun aPieceFitsOnlyOnFreeCellsInsideTheBoard() {
        val game = Play.game
        val board = game.board
        // One free column: a bar fits there only when turned upright.
        Play.board(*Array(10) { "AAAA.AAAAA" })
        // At x -1 the flat bar spans columns 3 to 5, which are all filled except column 4.
        Play.piece(game.shape, bar, -1f, 0f)
        assertFalse(board.fits(game.shape))
        // The flag allows turning: flat, the bar fits nowhere; upright, it fits column 4.
        assertTrue(board.noFitAnywhere(game.shape, false))
        assertFalse(board.noFitAnywhere(game.shape, true))
        game.shape.withAngle(90f)
        assertTrue(board.fits(game.shape))
        game.shape.position.x = 6f
        assertFalse(board.fits(game.shape))
    }

    @Test
    fun aBoardWithMoreRowsThanColumnsKeepsItsRowsAndColumnsApart() {
        val board = Board(6, 4)
        // Row 1 is full and a block lies below it: the row clears and the block moves up.
        listOf(4, 5, 6, 7, 2).forEach { board.cells[it].index = 0 }
        assertEquals(1, board.clearFullLines())
        assertTrue(board.markedRows.contains(1))
        board.clearMarkedLines()
        assertEquals(listOf(1 * 4 + 2), board.cells.indices.filter { board.cells[it].isFilled() })
        // The top row takes a block, and the one free cell, in the last column, is found.
        assertTrue(board.fitsAt(com.badlogic.gdx.utils.Array.with(Vector2()), 0f, 2f))
        board.cells.forEach { it.index = 0 }
        // Only cell 3, the last column of row 0, is left free for the one-block shape.
        board.cells[3].index = -1
        Play.piece(Play.game.shape, 0, 0f, 0f)
        assertFalse(board.noFitForAngle(Play.game.shape, 0))
    }

    @Test
    fun shapesReadTheSameWithWindowsLineEndings() {
        val text = ShapeDefinitions.text()
        val windows = ShapeSet(text.replace("\n", "\r\n")).shapes
        assertEquals(ShapeSet(text).shapes.map { it.cells.toList() }, windows.map { it.cells.toList() })
    }

    @Test
    fun targetsAreClampedSoThatEveryCellStaysOnTheBoard() {
        val piece = Play.game.shape
        Play.piece(piece, bar, 0f, 0f)
        // With one cell on each side of x, the flat bar stops at x 3 on the right and at -4 on the
        // left of ten columns.
        assertEquals(3f, piece.clampTarget(Vector3(9f, 2f, 1f), 10, 10).x)
        assertEquals(-4f, piece.clampTarget(Vector3(-9f, 2f, 1f), 10, 10).x)
        // Upright, the bar is clamped along y instead.
        piece.withAngle(90f)
        val upright = piece.clampTarget(Vector3(9f, 9f, 1f), 10, 10)
        assertEquals(4f, upright.x)
        assertEquals(3f, upright.y)
    }

    @Test
    fun touchesHitAPieceNearItsBlocksWithAWiderMarginFarFromTheMiddle() {
        val piece = Play.game.shape
        Play.piece(piece, 0, 0f, 0f)
        // The one-block shape at the origin covers 0..1, so the middle of its cell hits and the
        // middle of the next cell does not.
        assertTrue(piece.containsTouch(Vector3(0.5f, 0.5f, 1f)))
        assertFalse(piece.containsTouch(Vector3(1.5f, 0.5f, 1f)))
        Play.piece(piece, 0, 4f, 0f)
        assertTrue(piece.containsTouch(Vector3(5.5f, 0.5f, 1f)))
        // A piece raised to the camera takes no touches.
        piece.position.z = 2f
        assertFalse(piece.containsTouch(Vector3(4.5f, 0.5f, 1f)))
    }

    @Test
    fun moreLinesAtOnceEarnMoreBonusForEachLine() {
        val game = Play.game
        // The bar ends a row and two columns: three lines at once earn 250 beside its 3 cells.
        Play.board(*Array(9) { ".......AA." }, "AAAAAAA...")
        // At x 3, y -5 the bar covers columns 7 to 9 of row 0, completing that row and both
        // columns.
        Play.piece(game.shape, bar, 3f, -5f)
        Play.blockOf(game.shape).let { (x, y) -> Play.tap(x, y) }
        Play.seconds(0.5f)
        assertTrue(game.bonus.active.any { it.text.toString() == "+250" })
        Play.seconds(1.5f)
        // 3 placed cells plus the 250 bonus; every block lay in a cleared line.
        assertEquals(253L, game.score.score)
        assertTrue(game.board.cells.all { it.isEmpty() })
    }
}
