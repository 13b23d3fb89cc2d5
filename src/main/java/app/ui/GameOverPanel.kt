package app.ui

import analytics.GameApp
import app.game.SoundEffect
import app.game.createTapAnimator
import app.state.GameOverState
import widgets.ActionGroup
import widgets.ActorGroup
import assets.Assets
import widgets.ButtonGrid
import widgets.CellProvider
import widgets.StyledButton
import widgets.addChild
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.ParticleEmitter
import minified.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import minified.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import scene.addAction as attachAction
import minified.*

class GameOverPanel(val gameOver: GameOverState) : Table(Assets.getSkin()), CellProvider {
    private var badgeGroup: Actor
    private var continueButton: Actor
    private val highScoreEffect: ParticleEffect
    private var messageLabel: Label
    private var raysGroup: Actor
    private val normalEffect: ParticleEffect
    lateinit var score: Label
    private var shareButton: Actor

    // allocation optimizations
    private var tmpVector = Vector2()
    /**
     * Holds the last delta from act. draw gets no delta, so this value advances the particle
     * effects.
     */
    private var delta = 0F

    init {
        highScoreEffect = ParticleEffect(GameApp.getAssets().getHighScoreEffect())

        // The score effect is copied, then six copies of its first emitter are added, giving seven
        // emitters.
        normalEffect = ParticleEffect(GameApp.getAssets().getScoreEffect()).also { confetti ->
            val firstEmitter = confetti.emitters.first()
            repeat(6) { index ->
                val emitterCount = index + 1
                // About 51.4 degrees per step. Copy k (1 to 6) is shifted by k steps, so together
                // with the first emitter the seven spread round the circle.
                val inc = 360F / 7
                confetti.emitters.e(
                    ParticleEmitter(firstEmitter)
                        .also {
                            // Only the high end of angle and rotation is shifted. Every other
                            // setting matches the first emitter.
                            it.angle.setHigh(firstEmitter.angle.highMin + inc * emitterCount)
                            it.rotation.setHigh(firstEmitter.rotation.highMin + inc * emitterCount)
                        }
                )
            }
        }

        F2(loadRegionDrawable("background"))

        b2(true)
        touchable = Touchable.enabled
        X(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!event.g()) {
                    gameOver.restart()
                }
            }
        })

        // content
        E2().i()

        // buttons
        val shareGrid = ButtonGrid(Assets.getSkin())
        add(shareGrid)
        shareGrid.E2().h().t(8F)

        val shareStyledButton = StyledButton(Assets.getSkin(), "transparent")
        shareGrid.add(shareStyledButton).G()
        shareStyledButton.z2(32F)
        shareStyledButton.X(ShareClickListener(shareStyledButton, this))
        val shareLabel = Label("SHARE", Assets.getSkin(), "default")
        shareStyledButton.add(shareLabel).u(0F, 20F, 0F, 20F)
        withFontScale(shareLabel, 0.5F)
        shareStyledButton.add(Image(Assets.getSkin().w("share"))).p(48F)
        shareButton = shareGrid

        E2().f().b()

        // score
        val scoreGrid = ButtonGrid(Assets.getSkin())
        add(scoreGrid)

        // message
        val messageGroup = ActorGroup<Label>()
        scoreGrid.add(messageGroup)
        val message = Label("", Assets.getSkin(), "default")
        messageGroup.addChild(message)
        message.M1(0.85F)
        messageLabel = message
        scoreGrid.E2().f().L(444F, 700F).A(-1085F).x(-700F)

        // rays
        val rayGroup = ActionGroup()
        scoreGrid.add(rayGroup)
        rayGroup.s1("keepActions")

        // Each ray starts at index * 360 / 7 degrees so the seven fan out evenly. For example, ray
        // 3 starts near 154.3.
        val rays = 7
        repeat(rays) { index ->
            val ray = Image(Assets.getSkin().w("ray"))
            rayGroup.addChild(ray)
            ray.color = 0xFFFF88FFL.toColor()
            ray.f1(444F / 2, 21.212122F)
            val rotateAction = Actions.F(
                Actions.x(index * 360F / rays),
                Actions.b(0.25F),
                Actions.r(
                    Actions.l(Actions.v(360F, 10F)),
                    Actions.l(
                        Actions.E(
                            Actions.c(0.7F, 2F, Interpolation.e),
                            Actions.c(0.25F, 2F, Interpolation.e),
                        )
                    ),
                ),
            )
            ray.attachAction(rotateAction)
        }
        raysGroup = rayGroup
        scoreGrid.E2().u(60F, 0F, 120F, 0F)

        // badge
        val badge = ActorGroup<Label>()
        scoreGrid.add(badge)
        badge.Y1(true)

        // label
        val scoreLabel = Label("", Assets.getSkin(), "default")
        badge.addChild(scoreLabel)
        scoreLabel.M1(1.333F)
        score = scoreLabel
        badgeGroup = badge

        // continue
        scoreGrid.E2()
        val continueGrid = ButtonGrid(Assets.getSkin())
        scoreGrid.add(continueGrid)
        continueGrid.n2().C(400F, 130F).i().t(12F)

        // This gives the play icon spacing of 130/3 ≈ 43.3 and 130/6 ≈ 21.7.
        val ballSize = 130F
        continueButton = continueGrid.createTapAnimator {
            val button = StyledButton(Assets.getSkin(), "button-green")
            this.addChild(button)
            button.add(Image(Assets.getSkin().w("play"))).u(0F, ballSize / 3, 0F, ballSize / 6)
            button.add(Label("CONTINUE", Assets.getSkin(), "default")).f().o()
        }
    }

    /**
     * Routes add through CellProvider's default rather than Table's.
     */
    override fun <T : Actor?> add(actor: T): Cell<T> {
        return super<CellProvider>.add(actor)
    }

    override fun act(delta: Float) {
        this.delta = delta
        super.act(delta)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        val totalAlpha = parentAlpha * color.a
        // The effects draw only at full opacity, so they stay hidden while the panel or a parent
        // is faded.
        if (totalAlpha == 1F) {
            // A finished effect is skipped instead of drawn.
            val highScoreEffect = if (!this.highScoreEffect.isComplete) this.highScoreEffect else null
            val normalEffect = if (!this.normalEffect.isComplete) this.normalEffect else null

            highScoreEffect?.draw(batch, delta)
            normalEffect?.draw(batch, delta)
        }
    }

    fun showResults(highScore: Boolean) {
        this.z()

        // The shared tmpVector is reused, so showing results allocates no vector.
        tmpVector.j(y0(), A0())
            .a(score.j() / 2, score.q() / 2)
        score.O0(tmpVector)

        val effect: ParticleEffect
        if (highScore) {
            effect = highScoreEffect
        } else {
            effect = normalEffect
        }

        // Resetting before start means a repeated showResults replays the effect from the
        // beginning.
        effect.reset()
        effect.setPosition(tmpVector.q, tmpVector.r)
        effect.start()

        val x = 7F
        val y = 7F

        val badgeGroup = badgeGroup
        badgeGroup.g1(1)
        badgeGroup.attachAction(
            Actions.G(
                Actions.b(0F),
                Actions.A(x, y),
                Actions.r(
                    Actions.h(1F),
                    Actions.C(
                        1F,
                        1F,
                        1F,
                        Interpolation.O,
                    ),
                ),
                Actions.z {
                    // The high-score sound plays only when the badge action reaches this step.
                    if (highScore) {
                        SoundEffect.highscore.play()
                    }
                }
            )
        )
        // Acting with a zero delta applies the new action's starting values at once, before the
        // next frame draws. The same holds for the message, continue and share actors below.
        badgeGroup.act(0F)

        val messageLabel = messageLabel
        messageLabel.attachAction(
            Actions.H(
                Actions.b(0F),
                Actions.o(0F, 300F),

                Actions.f(0.5F),
                Actions.r(
                    Actions.i(
                        0.5F,
                        Interpolation.j,
                    ),
                    Actions.q(
                        0F, 0F,
                        0.5F,
                        Interpolation.O,
                    ),
                ),
                Actions.f(0.5F),
            )
        )
        messageLabel.act(0F)

        val continueButton = continueButton
        continueButton.attachAction(
            Actions.F(
                Actions.b(0F),
                Actions.f(1.5F),
                Actions.h(0.8F)
            )
        )
        continueButton.act(0F)

        val raysGroup = raysGroup
        raysGroup.attachAction(
            Actions.F(
                Actions.b(0F),
                Actions.f(1F),
                Actions.h(1F),
            )
        )

        val shareButton = shareButton
        shareButton.attachAction(
            Actions.F(
                Actions.b(0F),
                Actions.f(2F),
                Actions.h(0.8F)
            )
        )
        shareButton.act(0F)
    }

    fun updateScore(newScore: CharSequence, highScore: Boolean) {
        this.score.P1(newScore)
        this.score.setColor(if (highScore) Color.GOLD else Color.WHITE)

        messageLabel.apply {
            P1(if (highScore) "HIGH SCORE!" else "YOUR SCORE")
            setColor(1F, 1F, 1F, 0.9F)
        }.act(99F) // advance any running actions

        raysGroup.t1(
            highScore
        )
    }
}

/**
 * The text is read from the score label at click time, so it shows the latest updateScore value.
 */
private class ShareClickListener(val button: Actor, val panel: GameOverPanel) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        GameApp.getPlatform().share(
            GameApp.getPlatform().getAppName(),
            "Just scored ${panel.score.H1()} in ${GameApp.getPlatform().getAppName()} ${GameApp.getPlatform().getStoreName()}",
        )
        GameApp.getAnalytics().logEvent("GameOver", "score")
        event.a()
    }
}
