/*
 * Ends a round. enter reports the score, may store a best score and may ask for a rating, then
 * queues a fade-in of the results panel. update attaches the panel to the stage whenever it is not
 * already there and keeps the rating dialog in front of it. restart does nothing while the fade
 * sequence runs; after that it detaches both and restarts the game.
 */
package app.state

import analytics.GameApp
import analytics.PromoManager
import app.game.SoundEffect
import app.game.resetActor
import app.ui.GameOverPanel
import app.ui.RateDialog
import com.melrifen.tetrocrate.GameStage
import com.badlogic.gdx.Application
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import analytics.TimeUtils
import com.badlogic.gdx.Gdx
import scene.addAction
import scene.addActor

/**
 * 游戏结束状态
 *
 * 显示结算面板，并在满足条件时弹出评分提示
 */
class GameOverState : GameState() {

    private var lastPromptTime: Long = 0
    private var promptCount: Long = 0
    private var tapCount: Long = 0

    @Transient
    private val overlay: GameOverPanel = GameOverPanel(this)

    @Transient
    private val fadeOut: RateDialog = RateDialog()

    private fun onFadeDone(gs: GameOverState) {
        SoundEffect.gameover.play()
        gs.overlay.showResults(gs.isOverlayShown)
    }

    private fun attachOverlay() {
        game.inputProcessor.addActor(overlay)
        overlay.updateScore(game.score.scoreText, isOverlayShown)
        overlay.validate()
    }

    /**
     * True when the score is above score.bonus and that bonus is positive, or in a debug build
     * while left Shift is held.
     */
    val isOverlayShown: Boolean
        get() = game.score.score > game.score.bonus && game.score.bonus > 0L ||
                (GameApp.platform.isDebug() && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))

    override fun enter() {
        super.enter()

        val score = game.score

        game.loadRules().onGameOver(score.score)
        GameApp.analytics.submitScore(game.screenName, score.score)
        GameApp.analytics.logEvent("gameover")
        if (score.score > score.bonus) {
            GameApp.preferences.setBestScore(game.screenName, score.score)
        }
        // 触发弹出评分页面
        if (score.score >= 500L && !PromoManager.shouldShowPromo(GameApp.platform)
                && !GameApp.preferences.rated) {
            tapCount++
            if (tapCount >= 3 + promptCount * 2 && TimeUtils.timeSinceMillis(lastPromptTime) > 4 * 3600 * 1000) {
                tapCount = 0
                promptCount++
                lastPromptTime = TimeUtils.millis()
                // On iOS with at least 10.03 s of playtime, the platform review request is used.
                // Otherwise the in-game dialog fades in over 0.5 s.
                if (Gdx.app.type == Application.ApplicationType.iOS
                        && GameApp.platform.playtimeSeconds >= 10.03f) {
                    GameApp.platform.requestReview()
                } else {
                    game.inputProcessor.addActor(fadeOut.show(0.5f))
                }
            }
        }
        // The panel starts transparent. After 0.5 s, onFadeDone runs while the 0.5 s fade-in and a
        // 1.5 s hold play, so hasActions stays true for about 2.5 s and restart is ignored until
        // then.
        overlay.resetActor()
        overlay.color.a = 0f
        val action: SequenceAction = Actions.sequence(
            Actions.delay(0.5f),
            Actions.parallel(
                Actions.run { onFadeDone(this@GameOverState) },
                Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(1.5f))
            )
        )
        overlay.addAction(action)
    }

    override fun onInput(event: GameStage.StageEvent) {
        if (event.type == GameStage.StageEventType.KeyDown && event.keyCode == Input.Keys.R && GameApp.platform.isDebug()) {
            game.inputProcessor.addActor(fadeOut.show(0.5f))
        }
    }

    override fun update(delta: Float) {
        if (overlay.stage != game.inputProcessor) {
            attachOverlay()
            fadeOut.toFront()
        }
    }

    /**
     * 重新游戏
     */
    fun restart() {
        if (overlay.hasActions()) return
        overlay.score.setText("")
        overlay.remove()
        fadeOut.dismiss()
        game.restart()
        GameApp.analytics.logEvent(game.screenName)
    }
}
