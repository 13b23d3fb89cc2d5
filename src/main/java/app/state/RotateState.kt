/*
 * Turns the current shape with the finger and classifies the release. enter records startAngle.
 * Each drag sets the angle to startAngle plus the change in direction from the shape to the touch.
 * On release, a short touch with little turning either commits or kicks one step; otherwise the
 * shape settles and normalState resumes.
 */
package app.state

import analytics.GameApp
import analytics.elapsedSeconds
import com.melrifen.tetrocrate.GameStage
import com.melrifen.tetrocrate.Settings
import mathutil.atan2
import mathutil.wrapAngle
import com.badlogic.gdx.math.MathUtils

/**
 * Handles input for rotating the shape
 */
class RotateState : GameState() {

    private var startAngle = 0f

    override fun enter() {
        super.enter()
        this.startAngle = game.shape.angle
    }

    override fun onInput(event: GameStage.StageEvent) {
        if (event.type == GameStage.StageEventType.TouchDrag) {
            if (GameApp.preferences.rotation != Settings.rotationTap()) {
                val shape = game.shape
                // 弧度差换算为角度
                val angle: Float = wrapAngle(
                    (atan2(
                        shape.position.y - event.position.y,
                        shape.position.x - event.position.x
                    ) - atan2(shape.origin.y, shape.origin.x)) * MathUtils.radiansToDegrees
                )
                shape.withAngle(startAngle + angle)
            }
        } else {
            // A release counts as a tap if it comes under 0.2 s and turned the shape less than
            // 15°.
            if (elapsedSeconds(startTime) < 0.2f && Math.abs(game.shape.angle - startAngle) < 15f) {
                val tappable = GameApp.preferences.rotation == Settings.rotationTap()
                        || GameApp.preferences.rotation == Settings.rotationDragTap()
                // In tap modes the touch must land on the shape to commit. In other modes any
                // quick release commits while the board fits.
                if ((game.shape.containsTouch(event.position) || !tappable)
                        && (game.board.fits(game.shape) && (game.tutorial?.isShapeSelected() != false))) {
                    game.spawnState.changeState()
                    return
                } else if (tappable) {
                    game.normalState.changeState()
                    game.shape.rotateWithKick(game.tweens, game.rows, game.cols, 1)
                    return
                }
            }
            game.shape.rotateWithTween(game.tweens, game.rows, game.cols)
            game.normalState.changeState()
        }
    }
}
