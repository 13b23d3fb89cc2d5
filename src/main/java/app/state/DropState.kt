/*
 * Places the current shape on the board after its placement tween ends, then swaps the pieces. The
 * next shape becomes current, and the placed piece object is reused as the new next shape after
 * randomizing. dropPos keeps the spot the placed shape stood on, and RowClearState reads it as its
 * return target. A clear moves on to idleState; no clear moves on to normalState.
 */
package app.state

import app.game.Piece
import app.game.SoundEffect
import com.badlogic.gdx.math.Vector3

class DropState : GameState() {
    val dropPos: Vector3 = Vector3()

    /** Where the next piece comes into play; the tutorial sets it. */
    val spawnPoint get() = dropPos

    override fun enter() {
        super.enter()
        this.game.inputController.setShape(this.game.shape)
        this.game.shape.placeWithTween(game.tweens, game.rows, game.cols)
        SoundEffect.drop.play()
    }

    override fun update(delta: Float) {
        // Each frame returns early while the tween started in enter is still running.
        if (game.tweens.isRunning(game.shape)) return
        game.board.placeShape(game.shape)
        game.score.addScore(game.shape.cellCount)
        game.shape.position.z++
        val current: Piece = game.shape
        game.shape = game.nextShape
        // dropPos takes the placed piece's position and is handed to clampTarget for the incoming
        // shape. The same vector is used by moveTo below and by RowClearState.
        game.shape.clampTarget(dropPos.set(current.position), game.rows, game.cols)
        game.nextShape = current
        game.randomizeNextShape()
        game.nextShape.position.set(game.computeShapeOffset(game.nextShape))
        // Near-zero scale keeps the new next shape hidden until a later scaleTo grows it.
        game.nextShape.withScale(0.0001f)

        // finished, clear filled rows and columns
        val clearedNum = game.board.clearFullLines()
        if (clearedNum > 0) {
            // 移除满行的，计算新行数
            val bonus = game.scoreThresholds[clearedNum]
            game.score.addScore(bonus)
            game.bonus.spawn(0f, 0f, 1f, 1f).appendText("+").appendInt(bonus).placeAt(0f, 3f, 5f)
            game.turns.value = game.turns.value + clearedNum
            game.idleState.changeState()
            game.loadRules().reportScore(game)
        } else {
            game.gameEffects.show()
            game.shape.moveTo(game.tweens, dropPos)
            game.shape.scaleTo(game.tweens, 1f)
            game.normalState.changeState()
        }
    }
}
