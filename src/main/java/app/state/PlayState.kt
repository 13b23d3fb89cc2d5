/*
 * Idle state that waits for player input and routes it. On TouchDown it settles the current shape,
 * stores each shape's offset from the touch in origin, then enters dropState, clearState or
 * activeState depending on what was hit. Key events turn the shape in RevolverScreen according to
 * the rotation setting and run debug shortcuts. update restores scale and hides the undo effects
 * after undoTime.
 */
package app.state

import analytics.GameApp
import analytics.elapsedSeconds
import app.screens.RevolverScreen
import com.melrifen.tetrocrate.GameStage
import com.melrifen.tetrocrate.Settings
import com.badlogic.gdx.Input
import analytics.TimeUtils

/**
 * 等待玩家操作的状态
 *
 */
class PlayState : GameState() {
    override fun enter() {
        super.enter()
        startTime = TimeUtils.nanoTime()
    }

    override fun onInput(event: GameStage.StageEvent) {
        when (event.type) {
            GameStage.StageEventType.TouchDown -> {
                // The shape jumps to its tween target first, so origin below is measured from its
                // final position rather than a mid-flight one.
                if (game.tweens.isRunning(game.shape)) {
                    game.shape.position.set(game.shape.target)
                    game.shape.withScale(1f)
                    game.tweens.finish(game.shape)
                }
                // origin = position − touch, so later drags set position = touch + origin and keep
                // the grab offset. For example, touching 0.5 left of the center gives origin.x =
                // 0.5.
                game.shape.origin.set(game.shape.position).sub(event.position)
                game.nextShape.origin.set(game.nextShape.position).sub(event.position)
                if (game.shape.containsTouch(event.position)) {
                    game.dropState.changeState()
                    game.gameEffects.hide()
                } else if (game.nextShape.containsTouch(event.position)) {
                    game.clearState.changeState()
                    game.gameEffects.hide()
                } else if (GameApp.preferences.rotation <= Settings.rotationTap()) {
                    game.activeState.changeState()
                    game.gameEffects.hide()
                }
            }
            GameStage.StageEventType.KeyDown -> {
                if (game is RevolverScreen) {
                    // 按键旋转
                    if (event.keyCode == Input.Keys.VOLUME_DOWN && GameApp.preferences.rotation == Settings.rotationVolumeKeys()
                        || event.keyCode == Input.Keys.BACK && GameApp.preferences.rotation == Settings.rotationBackKey()
                        || event.keyCode == Input.Keys.MENU && GameApp.preferences.rotation == Settings.rotationMenuKey()) {
                        game.shape.rotateWithKick(game.tweens, game.rows, game.cols, 1)
                        game.gameEffects.hide()
                    }
                    if (event.keyCode == Input.Keys.VOLUME_UP && GameApp.preferences.rotation == Settings.rotationVolumeKeys()) {
                        game.shape.rotateWithKick(game.tweens, game.rows, game.cols, -1)
                        game.gameEffects.hide()
                    }
                    if (event.keyCode == Input.Keys.T && GameApp.platform.isDebug()) {
                        val scr: RevolverScreen? = game as? RevolverScreen
                        scr?.beginTutorial()
                    }
                }
                if (GameApp.platform.isDebug()) when (event.keyCode) {
                    Input.Keys.G -> {
                        game.comboState.changeState()
                    }
                    Input.Keys.S -> game.score.addScore(100)
                    Input.Keys.L -> {
                        val scr: RevolverScreen? = game as? RevolverScreen
                        scr?.advanceLevel()
                    }
                    else -> if (Input.Keys.NUM_0 <= event.keyCode && event.keyCode < Input.Keys.NUM_0 + 10) {
                        game.shape.setShapeIndex(event.keyCode - Input.Keys.NUM_0)
                    }
                }
            }
            else -> { }
        }
    }

    override fun update(delta: Float) {
        // Once tweens stop, a shape left at a scale other than 1 is restored to scale 1 and reset.
        if (!game.tweens.isRunning(game.shape) && game.shape.scale != 1f) {
            game.shape.withScale(1f).reset(game.rows, game.cols)
        }

        // HUD activity restarts the timer, so effects hide only after undoTime seconds without it.
        if (game.hud.wasActive()) {
            startTime = TimeUtils.nanoTime()
        }

        if (game.inputProcessor.undoTable.isVisible && elapsedSeconds(startTime) > GameApp.preferences.undoTime) {
            game.gameEffects.hide()
        }
    }
}
