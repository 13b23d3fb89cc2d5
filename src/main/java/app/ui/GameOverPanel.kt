/*
 * Builds the game-over screen as a table that fills its parent: a share row first, then a score
 * area with a message, rotating rays, a score badge and a continue button. The constructor lays
 * everything out once. updateScore sets texts and colours, and showResults starts a staged reveal
 * with one of two particle effects, centred using the score label's preferred size. act records
 * the frame delta so draw can advance the active effect and draw it over the table. A tap that no
 * child has handled restarts the game through the GameOverState.
 */
package app.ui

import analytics.GameApp
import app.game.SoundEffect
import app.game.createTapAnimator
import app.state.GameOverState
import assets.Assets
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.ParticleEmitter
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import ktx.scene2d.KButton
import ktx.scene2d.KContainer
import ktx.scene2d.KStack
import ktx.scene2d.KTable
import ktx.scene2d.KTableWidget
import com.badlogic.gdx.utils.Align

class GameOverPanel(val gameOver: GameOverState) : Table(Assets.skin), KTable {
    private var badgeGroup: Actor
    private var continueButton: Actor
    /**
     * Own instance built from the shared sparkle effect, so reset and start here act on this
     * instance; used for a high score.
     */
    private val highScoreEffect: ParticleEffect
    private var messageLabel: Label
    private var raysGroup: Actor
    /**
     * Confetti effect for an ordinary score, built in init from the dots effect.
     */
    private val normalEffect: ParticleEffect
    lateinit var score: Label
    private var shareButton: Actor

    // allocation optimizations
    private var tmpVector = Vector2()
    /**
     * Last frame time passed to act, kept for draw, which receives no delta of its own.
     */
    private var delta = 0F

    init {
        highScoreEffect = ParticleEffect(GameApp.assets.sparkleEffect)

        // Adds six copies of the first emitter, each offset by a further 360/7 degrees in angle
        // and rotation, so the seven emitters spread evenly around the circle. For example, the
        // third copy is offset by 3 × 51.43 ≈ 154.3°.
        normalEffect = ParticleEffect(GameApp.assets.dotsEffect).also { confetti ->
            val firstEmitter = confetti.emitters.first()
            repeat(6) { index ->
                val emitterCount = index + 1
                val inc = 360F / 7
                confetti.emitters.add(
                    ParticleEmitter(firstEmitter)
                        .also {
                            it.angle.setHigh(firstEmitter.angle.highMin + inc * emitterCount)
                            it.rotation.setHigh(firstEmitter.rotation.highMin + inc * emitterCount)
                        }
                )
            }
        }

        setBackground(loadRegionDrawable("background"))

        setFillParent(true)
        touchable = Touchable.enabled
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The share listener calls event.handle(), so this check keeps a share tap from
                // also restarting the game.
                if (!event.isHandled) {
                    gameOver.restart()
                }
            }
        })

        // content
        row().expand()

        // buttons
        val shareGrid = KTableWidget(Assets.skin)
        add(shareGrid)
        shareGrid.row().expandX().pad(8F)

        val shareStyledButton = KButton(Assets.skin, "transparent")
        shareGrid.add(shareStyledButton).right()
        shareStyledButton.pad(32F)
        // The listener gets the panel so it can read the score text at the moment of the tap.
        shareStyledButton.addListener(ShareClickListener(shareStyledButton, this))
        val shareLabel = Label("SHARE", Assets.skin, "default")
        shareStyledButton.add(shareLabel).pad(0F, 20F, 0F, 20F)
        shareLabel.withFontScale(0.5F)
        shareStyledButton.add(Image(Assets.skin.getDrawable("share"))).prefSize(48F)
        // The whole share row, not just the button, is what showResults fades in.
        shareButton = shareGrid

        row().fill().expandY()

        // score
        val scoreGrid = KTableWidget(Assets.skin)
        add(scoreGrid)

        // message
        val messageGroup = KContainer<Label>()
        scoreGrid.add(messageGroup)
        val message = Label("", Assets.skin, "default")
        messageGroup.storeActor(message)
        message.setFontScale(0.85F)
        messageLabel = message
        // These row settings apply to the rays cell: it prefers 444×700, and the negative top and
        // bottom padding make it overlap the neighbouring rows instead of pushing them apart.
        scoreGrid.row().fill().prefSize(444F, 700F).padTop(-1085F).padBottom(-700F)

        // rays
        val rayGroup = KStack()
        scoreGrid.add(rayGroup)
        rayGroup.name = "keepActions"

        // Seven rays start 360/7 ≈ 51.4° apart and keep that spacing because all of them spin at
        // the same rate.
        val rays = 7
        repeat(rays) { index ->
            val ray = Image(Assets.skin.getDrawable("ray"))
            rayGroup.storeActor(ray)
            ray.color = 0xFFFF88FFL.toColor()
            // The origin x is half the 444 width, so each ray pivots about its horizontal centre.
            ray.setOrigin(444F / 2, 21.212122F)
            // Each ray snaps to its start angle at 25% alpha, then spins forever at one turn per
            // 10 seconds while pulsing between 25% and 70% alpha over a 4-second cycle.
            val rotateAction = Actions.sequence(
                Actions.rotateTo(index * 360F / rays),
                Actions.alpha(0.25F),
                Actions.parallel(
                    Actions.forever(Actions.rotateBy(360F, 10F)),
                    Actions.forever(
                        Actions.sequence(
                            Actions.alpha(0.7F, 2F, Interpolation.fade),
                            Actions.alpha(0.25F, 2F, Interpolation.fade),
                        )
                    ),
                ),
            )
            ray.addAction(rotateAction)
        }
        raysGroup = rayGroup
        scoreGrid.row().pad(60F, 0F, 120F, 0F)

        // badge
        val badge = KContainer<Label>()
        scoreGrid.add(badge)
        // A Container scales its child only when transform is on, and showResults scales this
        // badge from 7× down to 1×.
        badge.isTransform = true

        // label
        val scoreLabel = Label("", Assets.skin, "default")
        badge.storeActor(scoreLabel)
        scoreLabel.setFontScale(1.333F)
        score = scoreLabel
        badgeGroup = badge

        // continue
        scoreGrid.row()
        val continueGrid = KTableWidget(Assets.skin)
        scoreGrid.add(continueGrid)
        // Every cell in this grid defaults to 400×130 with 12 pixels of padding.
        continueGrid.defaults().size(400F, 130F).expand().pad(12F)

        val ballSize = 130F
        // Inside the block, storeActor places the green button in the receiver supplied by
        // createTapAnimator. The returned actor is what showResults fades in.
        continueButton = continueGrid.createTapAnimator {
            val button = KButton(Assets.skin, "button-green")
            this.storeActor(button)
            // The image is padded by a third of ballSize (≈43.3) on the left and a sixth (≈21.7)
            // on the right.
            button.add(Image(Assets.skin.getDrawable("play"))).pad(0F, ballSize / 3, 0F, ballSize / 6)
            button.add(Label("CONTINUE", Assets.skin, "default")).fill().left()
        }
    }

    /**
     * Table's own add, which KTable asks for.
     */
    override fun <T : Actor> add(actor: T): Cell<T> {
        return super<Table>.add(actor)
    }

    override fun act(delta: Float) {
        this.delta = delta
        super.act(delta)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        val totalAlpha = parentAlpha * color.a
        // Effects draw only while the panel and its parents are fully opaque. During a fade they
        // are neither drawn nor advanced, because ParticleEffect.draw with a delta also updates
        // the particles.
        if (totalAlpha == 1F) {
            // A finished effect is skipped until showResults resets and restarts it.
            val highScoreEffect = if (!this.highScoreEffect.isComplete) this.highScoreEffect else null
            val normalEffect = if (!this.normalEffect.isComplete) this.normalEffect else null

            highScoreEffect?.draw(batch, delta)
            normalEffect?.draw(batch, delta)
        }
    }

    fun showResults(highScore: Boolean) {
        // Forces a layout pass so the score label's size and position are current before they
        // place the effect.
        this.validate()

        // The point is the panel's x and y plus half the label's preferred size, mapped from the
        // label's local space to the stage. For example, with the panel at (0, 0) and a 200×80
        // label, the local point is (100, 40), the label's centre.
        tmpVector.set(x, y)
            .add(score.prefWidth / 2, score.prefHeight / 2)
        score.localToStageCoordinates(tmpVector)

        val effect: ParticleEffect
        if (highScore) {
            effect = highScoreEffect
        } else {
            effect = normalEffect
        }

        // Resetting before start makes a repeated call replay the effect from the beginning.
        effect.reset()
        effect.setPosition(tmpVector.x, tmpVector.y)
        effect.start()

        // The badge's starting scale: 7× on both axes before it shrinks to normal size.
        val x = 7F
        val y = 7F

        val badgeGroup = badgeGroup
        badgeGroup.setOrigin(Align.center)
        // The badge starts hidden at 7×, then over 1 second fades in and swings down to 1×. The
        // high-score sound plays only after that animation ends.
        badgeGroup.addAction(
            Actions.sequence(
                Actions.alpha(0F),
                Actions.scaleTo(x, y),
                Actions.parallel(
                    Actions.fadeIn(1F),
                    Actions.scaleTo(
                        1F,
                        1F,
                        1F,
                        Interpolation.swingOut,
                    ),
                ),
                Actions.run {
                    if (highScore) {
                        SoundEffect.highscore.play()
                    }
                }
            )
        )
        // act(0F) applies the instant alpha and scale steps now, so the badge is never drawn
        // opaque at full size for a frame before the animation begins.
        badgeGroup.act(0F)

        val messageLabel = messageLabel
        // The message starts hidden 300 pixels up, waits 0.5 s, then fades and swings into place
        // by 1.0 s. The final delay keeps the action running another 0.5 s.
        messageLabel.addAction(
            Actions.sequence(
                Actions.alpha(0F),
                Actions.moveTo(0F, 300F),

                Actions.delay(0.5F),
                Actions.parallel(
                    Actions.fadeIn(
                        0.5F,
                        Interpolation.fastSlow,
                    ),
                    Actions.moveTo(
                        0F, 0F,
                        0.5F,
                        Interpolation.swingOut,
                    ),
                ),
                Actions.delay(0.5F),
            )
        )
        messageLabel.act(0F)

        val continueButton = continueButton
        // The continue button fades in from 1.5 s to 2.3 s, after the badge and message have
        // settled.
        continueButton.addAction(
            Actions.sequence(
                Actions.alpha(0F),
                Actions.delay(1.5F),
                Actions.fadeIn(0.8F)
            )
        )
        continueButton.act(0F)

        val raysGroup = raysGroup
        // The rays fade in between 1 s and 2 s.
        raysGroup.addAction(
            Actions.sequence(
                Actions.alpha(0F),
                Actions.delay(1F),
                Actions.fadeIn(1F),
            )
        )

        val shareButton = shareButton
        // The share row comes last, fading in from 2.0 s to 2.8 s.
        shareButton.addAction(
            Actions.sequence(
                Actions.alpha(0F),
                Actions.delay(2F),
                Actions.fadeIn(0.8F)
            )
        )
        shareButton.act(0F)
    }

    /**
     * The high-score flag picks the score colour and message text, and also decides whether the
     * rays are shown.
     */
    fun updateScore(newScore: CharSequence, highScore: Boolean) {
        this.score.setText(newScore)
        this.score.setColor(if (highScore) Color.GOLD else Color.WHITE)

        // act(99F) runs any actions still on the label far past their end, since the longest
        // showResults sequence on it lasts 1.5 s.
        messageLabel.apply {
            setText(if (highScore) "HIGH SCORE!" else "YOUR SCORE")
            setColor(1F, 1F, 1F, 0.9F)
        }.act(99F) // advance any running actions

        raysGroup.setVisible(
            highScore
        )
    }
}

/**
 * Shares a line holding the current score text and the store URL, and logs the tap. It then marks
 * the event handled so the panel's own click listener does not restart the game.
 */
private class ShareClickListener(val button: Actor, val panel: GameOverPanel) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        GameApp.platform.share(
            GameApp.platform.appName(),
            "Just scored ${panel.score.text} in ${GameApp.platform.appName()} ${GameApp.platform.getStoreUrl()}",
        )
        GameApp.analytics.logEvent("GameOver", "score")
        event.handle()
    }
}
