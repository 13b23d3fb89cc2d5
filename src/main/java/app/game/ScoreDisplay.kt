/*
 * Holds a score and draws it as a number that counts toward the latest value, with a smaller bonus
 * number and frame below it when a bonus is set. setScore records a target and velocity, and each
 * draw advances the count by the frame time. Theme color alphas are multiplied by a fade value.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.StringBuilder
import app.ui.createSizedSprite

class ScoreDisplay() {

    @Transient
    private val font: BitmapFont = GameApp.assets.uiFont

    @Transient
    private val sprite: Sprite = createSizedSprite("leaderboard", 0.6f, 0.52f)

    var score: Long = 0
        private set

    // displayed score
    private var displayedScore: Long = 0

    // bonus score
    var bonus: Long = 0
        private set

    private var animTime = 0.0f
    private var velocity = 0.0f
    private var animating = false

    private var visible = true
    private var alpha = 1.0f

    @Transient
    private var position = Vector2()

    @Transient
    private val textBuilder = StringBuilder(16)

    fun addScore(delta: Int) {
        addScore(delta.toLong())
    }

    fun addScore(delta: Long) {
        setScore(score + delta)
    }

    fun removeScore(delta: Int) {
        addScore(-delta)
    }

    fun setScore(newScore: Long) {
        when {
            // Zero resets at once: animTime is already 0, so the next draw ends the animation and
            // shows 0.
            newScore == 0L -> {
                animating = true
                animTime = 0f
                score = newScore
            }
            score != newScore -> {
                // Distance runs from the number currently shown to the new target, since the shown
                // value trails score by velocity * animTime. When idle, velocity is 0, so the
                // ever-decreasing animTime adds nothing.
                val distance = Math.round(newScore - score + velocity * animTime).toLong()
                // Bigger jumps animate longer but stay under 1 s. A distance of 100 gives 1 - 1/10
                // = 0.9 s at about 111 per second, while a distance of 1 finishes almost at once.
                val duration = 1f - 1f / (Math.sqrt(Math.abs(distance).toDouble()).toFloat() + 0.0001f)
                val velocity = distance / duration
                this.velocity = velocity
                score = newScore
                animTime = duration
                animating = true
            }
        }
    }

    fun draw(batch: Batch, delta: Float) {
        val dt = delta
        animTime -= dt

        if (animating) {
            if (animTime <= 0) {
                animTime = 0f
                animating = false
                velocity = 0f
            }
            // The shown value is score minus what is left to travel, so it reaches score when
            // animTime hits 0.
            displayedScore = Math.round(score - velocity * animTime).toLong()
        }

        if (visible) {
            // draw to screen
            textBuilder.setLength(0)
            // Scale is set on every draw because the bonus pass below leaves the font at the
            // smaller scale.
            font.data.setScale(0.016f)
            font.setColor(
                Theme.color.scoreColor.r,
                Theme.color.scoreColor.g,
                Theme.color.scoreColor.b,
                Theme.color.scoreColor.a * alpha
            )
            font.draw(batch, textBuilder.append(displayedScore), position.x, position.y, 0f, Align.center, false)

            if (bonus > 0) {
                // Bonus frame
                sprite.setColor(
                    Theme.color.bonusFrameColor.r,
                    Theme.color.bonusFrameColor.g,
                    Theme.color.bonusFrameColor.b,
                    Theme.color.bonusFrameColor.a * alpha
                )
                textBuilder.setLength(0)

                // Offset of the bonus line below the score
                val offset = font.lineHeight * 0.8f
                font.data.setScale(0.008f)

                font.setColor(
                    Theme.color.bonusColor.r,
                    Theme.color.bonusColor.g,
                    Theme.color.bonusColor.b,
                    Theme.color.bonusColor.a * alpha
                )
                val bounds = font.draw(batch, textBuilder.append(bonus),
                                                          position.x + sprite.width * 0.5f,
                                                          position.y - offset, 0f, Align.center, false)
                // Draw bonus background
                sprite.setPosition(position.x - bounds.width / 2 - sprite.width * 0.7f, position.y - offset - sprite.height * 0.9f)
                sprite.draw(batch)
            }
        }
    }

    fun setAlpha(value: Float) {
        alpha = value
    }

    fun setBonus(value: Long) {
        bonus = value
    }

    /**
     * Returns the shared builder, so the next draw or call overwrites its text.
     */
    val scoreText: StringBuilder get() {
        textBuilder.setLength(0)
        return textBuilder.append(score)
    }

    fun getPosition(): Vector2 {
        return position
    }

    fun setVisible(value: Boolean) {
        visible = value
    }
}
