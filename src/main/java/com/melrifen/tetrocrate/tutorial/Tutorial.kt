package com.melrifen.tetrocrate.tutorial

import analytics.GameApp
import com.badlogic.gdx.Application
import minified.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.InputEvent
import minified.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import app.game.JsonHelper
import app.game.Piece
import overlay.Arrow
import overlay.Bubble
import overlay.Dimmer
import overlay.Highlight
import platform.Platform
import scene.addActor as attach
import scene.addAction as play
import app.screens.GameScreen
import assets.Assets
import widgets.ButtonGrid
import widgets.StyledButton
import widgets.UiRoot
import minified.*

public class Tutorial() {
    lateinit var game: GameScreen
    private var stepIndex: Int = 0
    private var shapeIndex: Int = 0
    private val name = "Tutorial"
    /**
     * Transient fields hold scene actors and the loaded script, and are left out of field-based
     * serialization.
     */
    @Transient
    private var dimmer = Dimmer()
    @Transient
    private var highlight = Highlight()
    @Transient
    private var arrow = Arrow()
    @Transient
    private var bubble = Bubble()
    @Transient
    private lateinit var panel: ButtonGrid
    private var direction = 1
    @Transient
    private var script: Script? = null
    private var target = Vector3()

    /**
     * Runs before the secondary constructor body, so game is not yet assigned here; only the click
     * listener reads it, and only after construction.
     */
    init {
        // Add skip button

        val panel = ButtonGrid(Assets.skin())
        UiRoot.layer.add(panel)
        panel.b2(true)
        panel.J2().x2()

        val button = StyledButton(Assets.skin(), "tutorial-button")
        val cell = panel.add(button)
        button.X(object : ClickListener() {
            override fun clicked( event:InputEvent,  x:Float,  y:Float) {
                finish()
                // Runs after finish(), so the next piece is moved to z 1 and re-animated once the
                // tutorial has been detached from the game.
                game.nextPosition.z = 1f
                game.nextShape.position.q(game.computeShapeOffset(game.nextShape))
                game.nextShape.animate(game.tweens, game.shapeScale)

            }
        })
        cell.t(28f)
        button.n2().t(6f)
        button.add(Label("SKIP INTRO", Assets.skin(), "small")).y(20f)

        button.add(Image(Assets.skin().w("cancel"))).z(8f)

        this.panel = panel
        direction = 1

        // If reading or parsing fails, the exception is swallowed and script stays null.
        val reader = Platform.files.b("tutorial").s()
        try {
            script = JsonHelper.json().e(Script::class.java, reader)
            reader.close()
        } catch (ex: Exception) {
            if (Platform.app.n() >= Application.LOG_INFO) ex.message
        }

        GameApp.instance().onTutorialStart()
    }

    /**
     * reset() reads game, so it is called here rather than in init.
     */
    constructor(game: GameScreen) : this() {
        this.game = game

        reset()
    }

    fun finish() {
        panel.T0()
        bubble.dismiss()
        game.score.l(true)
        game.inputProcessor.buttonTable
            .play(Actions.alpha(1f, 1f, Interpolation.e))

        game.inputProcessor.restartButton.t1(true)
        game.inputProcessor.restartButton
            .play(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1f, Interpolation.e)))

        // With direction 0, stepTutorial() no longer changes stepIndex.
        direction = 0
        game.highlight.setSelectedIndex(-1)
        game.setTutorial(null)

        dimmer.T0()
        dimmer.a0()

        highlight.T0()
        highlight.a0()

        arrow.T0()
        arrow.a0()

        game.setEnabledState(true)
        GameApp.instance().onTutorialEnd()
    }

    @get:JvmName("shapeSelected")
    val isShapeSelected get() = isShapeSelected()

    fun isShapeSelected(): Boolean {
        return game.highlight.matches(game.shape)
    }

    /**
     * Both counters advance before use. After reset() the first call gives stepIndex -1, which has
     * no step, and shapeIndex 0, the first scripted shape. Returns true only when a scripted shape
     * was applied to the piece.
     */
    fun onShapePlaced(shape: Piece): Boolean {
        stepIndex++
        shapeIndex++

        if (stepIndex >= script!!.steps!!.size) finish()

        // finish() above does not return early, so applyStep() still runs; with stepIndex past the
        // end currentStep is null, so only the next piece is repositioned.
        when (stepIndex) {
            0 -> game.setEnabledState(false)
            1 -> game.setEnabledState(true)
            2 -> {
                // A near-zero duration makes the next piece's animation complete at once.
                game.nextShape.setDuration(0.0001f)
                game.nextShape.animate(game.tweens, game.shapeScale)

            }
        }
        applyStep()

        // Once the scripted shapes run out, the piece is left unchanged and false is returned.
        if (shapeIndex < script!!.shapes!!.size) {
            val shapeDef = script!!.shapes!![shapeIndex]
            if (Platform.app.n() >= Application.LOG_INFO) {
                shapeDef.x
                shapeDef.y
            }
            shape.setShapeIndex(shapeDef.shape).withAngle(shapeDef.angle)
            game.spawnState.spawnPoint.x = shapeDef.x
            game.spawnState.spawnPoint.y = shapeDef.y
            return true
        }
        return false
    }

    /**
     * -2 and -1 are chosen so the first onShapePlaced() lands on step -1 and shape 0.
     */
    fun reset() {
        stepIndex = -2

        shapeIndex = -1
        direction = 1
        if (Platform.app.n() >= Application.LOG_INFO) game.toString()
        game.nextPosition.z = game.camera.a.z
    }

    fun refresh() {
        bubble.refreshLayout()
        if (currentStep != null) bubble.placeAt(game, currentStep!!.tx, currentStep!!.ty)
        applyStep()
    }

    val currentStep: Script.Step?
        get() {
            // Null before the first step (negative index) and after the last, so callers must
            // handle both cases.
            if (stepIndex < 0 || stepIndex >= script!!.steps!!.size) return null
            return script!!.steps!![stepIndex]
        }

    fun stepTutorial() {
        // Alternates between moving one step forward and one step back, so from 3 successive calls
        // give 4, 3, 4, 3.
        stepIndex += direction
        direction = -direction
        applyStep()
    }

    fun applyStep() {
        if (Platform.app.n() >= Application.LOG_INFO) {
        }
        // Up to step 1 the next piece follows the camera depth; from step 2 on it is held at z 1.
        game.nextPosition.z = if (stepIndex > 1) 1f else game.camera.a.z
        game.nextShape.position.q(game.computeShapeOffset(game.nextShape))
        val step = currentStep
        // Without a current step, the overlays and the panel are left as they are.
        if (step != null) {
            game.highlight.setSelectedIndex(step.shape)
            game.highlight.cursorPosition.p(step.x.toFloat(), step.y.toFloat(), 0f)
            game.highlight.setScale(step.angle)
            bubble.show(game, step.tx, step.ty, step.text!!, step.animation)
            game.score.l(false)
            game.inputProcessor.buttonTable
                .play(Actions.alpha(0f))
            game.inputProcessor.restartButton.t1(false)
            game.inputProcessor.M(dimmer)
            dimmer.play(Actions.alpha(0f))
            game.inputProcessor.M(highlight)
            highlight.play(Actions.alpha(0f))
            game.inputProcessor.M(arrow)
            arrow.play(Actions.alpha(0f))

            // The dimmer pulses only when the current piece is the highlighted one but does not
            // yet fit the highlight.
            if (game.currentState == game.normalState && !game.highlight.fitsShape(game.shape) && game.shape.shapeIndex == game.highlight.selectedIndex) {
                target.q(game.shape.centroid.b(game.shape.center))
                    .o(0.25f).a(0.5f, 0.5f, 0f)
                    .b(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 1f, dimmer.withSize(game.inputProcessor.getUnitWidth(2.5f)))
                dimmer.play(
                    Actions
                        .forever(
                            Actions.sequence(
                                Actions.delay(1f),
                                Actions.alpha(1f, 1.2f, Interpolation.e),
                                Actions.w(90f, 2f, Interpolation.e),
                                Actions.alpha(0f, 1.2f, Interpolation.e)
                            )
                        )
                )
            } else {
                dimmer.a0()
                dimmer.play(Actions.alpha(0f))
            }

            // When the piece fits but is not yet selected, the highlight fades in after a 1 s
            // delay.
            if (game.currentState == game.normalState && game.highlight.fitsShape(game.shape) && !isShapeSelected()) {
                target.q(game.shape.centroid).o(0.5f).a(0.5f, 0.5f, 0f).b(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 0.5f, highlight)

                target.q(game.shape.centroid).o(0.5f).a(0.5f, 0.5f, 0f)
                    .b(game.highlight.cursorPosition)
                game.inputProcessor.toStageCoords(target)
                highlight.D1(target.x, target.y)
                highlight
                    .play(Actions.delay(1f, Actions.alpha(1f, 0.6f, Interpolation.e)))
            } else {
                highlight.a0()
                highlight.play(Actions.alpha(0f))
            }
            if (game.currentState == game.normalState &&  game.shape.shapeIndex != game.highlight.selectedIndex) {
                target
                    .q(game.nextShape.centroid).o(0.5f).a(0.5f, 0.5f, 0f)
                    .b(game.nextPosition)
                game.inputProcessor.toStageCoords(target)
            }

            // The arrow points at the selected piece. Otherwise, for steps whose ty is 100 or
            // more, it points at the next piece.
            if (game.currentState == game.normalState && isShapeSelected()) {
                target.q(game.shape.centroid).o(0.5f).a(0.5f, 0.5f, 0f)
                    .b(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 1.5f, arrow)
                arrow.a0()
                arrow
                    .play(Actions.alpha(1f, 0.6f, Interpolation.e))
            } else if (game.currentState == game.normalState && step.ty >= 100) {
                target.q(game.nextPosition).t(game.nextShape.centroid)
                    .a(0.25f, 0f, 0f)
                game.inputProcessor.placeActorAt(target.x, target.y, target.z, arrow)
                arrow.a0()
                arrow
                    .play(Actions.alpha(1f, 0.6f, Interpolation.e))
            } else {
                arrow.a0()
                arrow.play(Actions.alpha(0f))
            }


            game.inputProcessor.attach(panel)
        }
    }

    class Script {
        var shapes: Array<ShapeDef>? = null
        var steps: Array<Step>? = null

        class ShapeDef {
            var shape = 0
            var x = -1f
            var y = -2f
            var angle = 0f
        }

        class Step {
            var shape = 0
            var text: String? = null
            var animation = 0
            var tx = 0f
            var ty = 0f
            var x = 0
            var y = 0
            var angle = 0
        }
    }
}
