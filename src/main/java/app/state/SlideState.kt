/*
 * Lets the player drag the next shape toward the board. While dragging, the shape grows from
 * shapeScale toward 1 as it nears the board. Reaching 1 sends it back to its slot and enters
 * dropState. Releasing also returns it to its slot, and a quick, nearly still tap first moves the
 * current shape to a clamped spot at the next shape's position. Control then goes back to
 * normalState.
 */
package app.state

import analytics.elapsedSeconds
import com.melrifen.tetrocrate.GameStage
import com.badlogic.gdx.math.Vector3

/**
 * Handles input for moving shapes from next to current slot
 */
class SlideState : GameState() {
    private val startPos = Vector3()
    private val anchor = Vector3()

    override fun enter() {
        super.enter()
        anchor.set(game.nextShape.position)
        game.shape.snapAngle()
    }

    override fun onInput(event: GameStage.StageEvent) {
        if (event.type == GameStage.StageEventType.TouchDrag) {
            game.nextShape.position.set(event.position).add(game.nextShape.origin)
            // Per axis, the scale grows by a third of the distance past rows/2 + 1 (or cols/2 +
            // 1), capped at 1 − shapeScale, and the smaller axis wins. For example, with 8 rows
            // and y = 2, (4 + 1 − 2)/3 = 1, which reaches the cap, so that axis allows scale 1.
            val maxScale: Float = Math.min(
                if (game.rows / 2f + 1f - game.nextShape.position.y < 0f) game.shapeScale else
                    game.shapeScale + Math.min((game.rows / 2f + 1f - game.nextShape.position.y) / 3.0f, 1f - game.shapeScale),
                if (game.cols / 2f + 1f - game.nextShape.position.x < 0f) game.shapeScale else
                    game.shapeScale + Math.min((game.cols / 2f + 1f - game.nextShape.position.x) / 3.0f, 1f - game.shapeScale))

            game.nextShape.withScale(maxScale)
            // Only an exact 1, reached through both caps, triggers the hand-off.
            if (game.nextShape.scale == 1f) {
                game.resetTutorial()
                game.nextShape
                    .moveTo(game.tweens, game.computeShapeOffset(game.nextShape))
                    .scaleTo(game.tweens, game.shapeScale)
                game.dropState.changeState()
            }
        } else {
            game.nextShape.origin.set(0f, 0f, 0f)
            // A tap means under 0.2 s and less than 0.42 units from where the drag began.
            if (elapsedSeconds(startTime) < 0.2f && anchor.dst(game.nextShape.position) < 0.42) {
                game.resetTutorial()
                game.shape.moveTo(
                    game.tweens, game.shape.clampTarget(startPos.set(game.nextShape.position), game.rows, game.cols)
                ).scaleTo(game.tweens, 1f)
            }

            game.nextShape
                .moveTo(game.tweens, game.computeShapeOffset(game.nextShape))
                .scaleTo(game.tweens, game.shapeScale)
            game.normalState.changeState()
        }
    }
}
