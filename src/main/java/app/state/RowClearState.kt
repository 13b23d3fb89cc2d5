/*
 * Plays the line-clear animation, driven by animTime from 0 to 2. Below 1, animateClear advances
 * it while marked filled cells run the crash effect. From 1, animateSettle advances it faster
 * while the other filled cells slide by shiftRows and shiftCols. At 2 the marked cells are reset,
 * lines are cleared and shapes are tweened back. A negative speed from undo runs time backward,
 * and below 0 control passes to inputController.
 */
package app.state

import analytics.GameApp
import app.game.Board
import app.game.BoardEffects
import com.melrifen.tetrocrate.GameStage
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.Gdx

/**
 * Animates the clearing of filled rows and columns
 */
class RowClearState : GameState() {

    /**
     * Reset to 0 in enter. At 1 or more animateSettle takes over, at 2 the clear is committed, and
     * below 0 the undo is done.
     */
    var animTime = 0f
    /**
     * 1 plays forward and −1 plays backward after undo; it multiplies both time steps.
     */
    var speed = 1f
    private val target = Vector3()
    private val cellEffect = BoardEffects()

    override fun enter() {
        super.enter()
        animTime = 0f
        speed = 1f
        // The drop position is copied now because the shape returns there once the clear ends.
        target.set(game.spawnState.dropPos)
        val board: Board = game.board
        cellEffect.playCrashSound(board)
        if (GameApp.preferences.vibrate) {
            Gdx.input.vibrate(50)
        }
        val length = board.cells.size
        for (i in 0 until length) {
            // Index i is row i / cols and column i % cols; with 8 columns, index 19 is row 2,
            // column 3. Particles sit at col − cols/2 + 0.5, so column 3 is at −0.5.
            if ((board.markedRows.contains(i / board.cols) || board.markedCols.contains(i % board.cols))
                    && board.cells[i].isFilled()) {
                val row: Int = i / board.cols
                val col: Int = i % board.cols
                game.particlesSplash.spawn(
                    col - board.cols / 2f + 0.5f,
                    row - board.rows / 2f + 0.5f
                )
            }
        }
    }

    /**
     * With undo enabled, touching the shape reverses the animation and removes the bonus again,
     * once.
     * The bonus comes from scoreThresholds indexed by the line count, the same table DropState
     * adds from.
     */
    override fun onInput(event: GameStage.StageEvent) {
        if (event.type == GameStage.StageEventType.TouchDown) {
            // Requiring speed > 0 lets the undo happen only once per clear.
            if (game.shape.containsTouch(event.position) && GameApp.preferences.undoTime > 0 && speed > 0f) {
                speed = -1f
                game.score.removeScore(game.scoreThresholds[game.board.markedCount])
            }
        }
    }

    override fun update(delta: Float) {
        super.update(delta)
        animateClear(delta)
        animateSettle(delta)

        // At 2 the marked cells are reset before clearMarkedLines, so the cleared lines are still
        // marked while the loop runs. cellEffect.intensity grows by one with each completed clear.
        if (animTime >= 2f) {
            val board: Board = game.board
            game.inputController.setBoard(board)
            val length = board.cells.size
            for (i in 0 until length) {
                if (board.markedRows.contains(i / game.cols) || board.markedCols.contains(i % game.cols)) {
                    board.cells[i].reset()
                }
            }
            board.clearMarkedLines()

            game.shape.moveTo(game.tweens, target).scaleTo(game.tweens, 1f)
            game.nextShape.scaleTo(game.tweens, game.shapeScale)
            game.normalState.changeState()
            game.gameEffects.show()
            cellEffect.intensity++
        } else if (animTime < 0f) {
            game.inputController.changeState()
        }
    }

    fun animateClear(delta: Float) {
        val board: Board = game.board
        // Advances by delta × speed setting × 1.33, signed by speed; at setting 1 the clear phase
        // takes about 0.75 s.
        if (animTime < 1.0f) animTime += delta * GameApp.preferences.speed * 1.33f * speed

        val length = board.cells.size
        for (i in 0 until length) {
            if ((board.markedRows.contains(i / board.cols) || board.markedCols.contains(i % board.cols))
                    && board.cells[i].isFilled()) {
                val cell = board.cells[i]
                // Progress is capped at 1, so marked cells hold their final effect during
                // settling.
                val progress = Math.min(animTime, 1.0f)
                cellEffect.applyEffect(i, board, progress)
                cell.applyColor()
            }
        }
    }

    fun animateSettle(delta: Float) {
        if (animTime >= 1.0f) {
            // The settle phase runs 5 × speed setting per second, about 0.2 s at setting 1, and is
            // capped at 2.
            animTime = Math.min(animTime + delta * GameApp.preferences.speed * 5f * speed, 2.0f)
        }
        // pow2In eases the slide: halfway through settling, cells have moved 0.25 of their shift.
        val progress = Interpolation.pow2In.apply(Math.max(animTime - 1, 0f))
        val board = game.board
        val length = board.cells.size
        for (i in 0 until length) {
            val row: Int = i / board.cols
            val col: Int = i % board.cols
            if (!board.markedRows.contains(row) && !board.markedCols.contains(col) && board.cells[i].isFilled()) {
                // The base spot col − (cols − 1)/2 centers the grid; with 8 columns, column 0 is
                // at −3.5 before its shift.
                board.cells[i].instance.transform.setTranslation(
                    col - (board.cols - 1) / 2f + board.shiftCols.get(col) * progress,
                    row - (board.rows - 1) / 2f + board.shiftRows.get(row) * progress,
                    0f
                )
            }
        }
    }
}
