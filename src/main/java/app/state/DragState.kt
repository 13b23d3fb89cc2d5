/*
 * Moves the current shape with the finger and decides on release what the gesture meant. enter
 * stores the start position in dragOffset and settles any running tween, scale and angle first.
 * Each TouchDrag puts the shape at touch plus the origin offset that PlayState stored on
 * TouchDown.
 */
package app.state

import analytics.elapsedSeconds
import com.melrifen.tetrocrate.GameStage
import com.badlogic.gdx.math.Vector3

/**
 * Handles user dragging logic
 */
class DragState : GameState() {

    private val dragOffset = Vector3()

    override fun enter() {
        super.enter()
        dragOffset.set(game.shape.position)
        game.tweens.finish(game.shape)
        game.shape.withScale(1f)
        game.shape.snapAngle()
    }

    override fun onInput(event: GameStage.StageEvent) {
        if (event.type == GameStage.StageEventType.TouchDrag) {
            game.shape.position.set(event.position).add(game.shape.origin)
        } else {
            game.shape.origin.set(0f, 0f, 0f)

            // A release within 0.2 s that moved less than 0.42 units is a tap. It commits only if
            // the board fits the shape and there is no tutorial, or the tutorial reports the shape
            // selected.
            if (elapsedSeconds(startTime) < 0.2f
                    && dragOffset.dst(game.shape.position) < 0.42
                    && game.board.fits(game.shape) && (game.tutorial?.isShapeSelected() != false)
            ) {
                game.spawnState.changeState()
                return
            }

            // A drop within 1.5 units of the next-shape slot cancels the drag. The shape goes back
            // toward its clamped start, and the next shape returns to its slot and scale.
            if (game.shape.position.dst(game.computeShapeOffset(game.nextShape)) < 1.5f) {
                game.resetTutorial()

                game.shape.moveTo(game.tweens, game.shape.clampTarget(dragOffset, game.rows, game.cols)).scaleTo(game.tweens, 1f)

                game.nextShape.apply { snapAngle(); moveTo(game.tweens, game.computeShapeOffset(game.nextShape)); scaleTo(game.tweens, game.shapeScale) }
            } else {
                game.shape.rotateWithTween(game.tweens, game.rows, game.cols)
            }

            game.normalState.changeState()
        }
    }
}
