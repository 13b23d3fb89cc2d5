/*
 * Undo for the last move. The game calls setShape as a piece is placed and setBoard before a
 * clear, and entering this state restores what they stored. Only one move is kept: entering and
 * forget both clear canUndo, so each placement can be undone once. Entering clears the marks and
 * shifts, takes the placed piece out of the board, puts the pieces and counters back, and hands
 * control to the normal state.
 */
package app.state

import app.game.Board
import app.game.Piece
import app.screens.RevolverScreen
import com.badlogic.gdx.math.Vector3
import java.util.Arrays

/**
 * Undo: remembers the move before each placement, and the board before a clear commits. Entering
 * this state takes the last move back: the placed piece leaves the board and comes back into play,
 * the next piece returns to its slot, and score and turns are as they were.
 */
class SkinHolder : GameState() {
    private var canUndo = false
    private var shapeIndex = 0
    private var angle = 0f
    private var x = 0f
    private var y = 0f
    private var score = 0L
    private var turns = 0
    private var dealt = 0
    private var boardSaved = false
    private var cells = IntArray(0)

    /** Called as [shape] is placed. */
    fun setShape(shape: Piece) {
        canUndo = true
        // A clear from an earlier move must not be restored for this one.
        boardSaved = false
        shapeIndex = shape.shapeIndex
        // Where the piece lands: its rounded place on the board, clamped as placing clamps it.
        angle = (Math.round(shape.angle / 90) * 90).toFloat()
        val target = shape.clampTarget(
            Vector3(Math.round(shape.position.x).toFloat(), Math.round(shape.position.y).toFloat(), 0f),
            game.rows, game.cols)
        x = target.x
        y = target.y
        score = game.score.score
        turns = game.turns.value
        // Only Revolver has a deal count; other modes store 0, which enter never writes back.
        dealt = (game as? RevolverScreen)?.difficulty?.dealt ?: 0
    }

    /** Called as full lines are cleared from [board], before the clear changes it. */
    fun setBoard(board: Board) {
        // Copies the indexes, not the cells, so later changes to the board leave the copy as it
        // was.
        cells = IntArray(board.cells.size) { board.cells[it].index }
        boardSaved = true
    }

    /** A new game: nothing to take back until the next move. */
    fun forget() {
        canUndo = false
    }

    /** Takes the last move back, when there is one. */
    fun undo() {
        if (canUndo) changeState()
    }

    override fun enter() {
        canUndo = false
        val board = game.board
        // Without a saved board, the board stays as it stands; the placed piece is removed from it
        // below.
        if (boardSaved) cells.forEachIndexed { i, index -> board.cells[i].index = index }
        board.markedRows.clear()
        board.markedCols.clear()
        Arrays.fill(board.shiftRows, 0)
        Arrays.fill(board.shiftCols, 0)

        // The piece object that was placed is taken from nextShape, and the one now in play from
        // shape; they trade places back below.
        val placed = game.nextShape
        val coming = game.shape
        // Their tweens are killed first, so no running animation moves the pieces after they are
        // set.
        game.tweens.killTarget(placed)
        game.tweens.killTarget(coming)
        // The stored index, angle and landing place let removeShape empty exactly the cells this
        // piece filled.
        placed.setShapeIndex(shapeIndex).withAngle(angle).withScale(1f).position.set(x, y, 0f)
        board.removeShape(placed)
        board.updateCellPositions()
        placed.position.z = 1f
        // The target is set to the position so that no move runs toward an old target.
        placed.target.set(placed.position)
        game.shape = placed
        game.nextShape = coming
        coming.snapAngle()
        coming.withScale(game.shapeScale).position.set(game.computeShapeOffset(coming))

        game.score.setScore(score)
        game.turns.value = turns
        // Revolver's count goes back too, so an undo brings no level nearer.
        (game as? RevolverScreen)?.difficulty?.dealt = dealt
        super.enter()
        game.gameEffects.hide(false)
        game.normalState.changeState()
    }
}
