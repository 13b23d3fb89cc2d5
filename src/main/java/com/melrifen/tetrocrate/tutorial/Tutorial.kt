/*
 * Runs a scripted tutorial on top of a GameScreen. It loads a Script from the internal "tutorial"
 * file, then moves through its steps as shapes are placed or as stepTutorial is called. Each step
 * places the bubble, dimmer, highlight and arrow overlays relative to the current and next shapes.
 * onShapePlaced advances both indices, applies the step and loads the next scripted shape into the
 * spawned piece. finish removes every overlay, restores the score and buttons, and detaches itself
 * by clearing game.tutorial.
 */
package com.melrifen.tetrocrate.tutorial

import analytics.GameApp
import com.badlogic.gdx.Application
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import app.game.JsonHelper
import app.game.Piece
import overlay.Arrow
import overlay.Bubble
import overlay.Dimmer
import overlay.Highlight
import com.badlogic.gdx.Gdx
import app.screens.GameScreen
import assets.Assets
import ktx.scene2d.KButton
import ktx.scene2d.KTableWidget
import ktx.scene2d.scene2d

public class Tutorial() {
    lateinit var game: GameScreen
    /**
     * Index into script.steps. Any value below zero or past the end means there is no current
     * step, and reset starts it at -2.
     */
    private var stepIndex: Int = 0
    /**
     * Index into script.shapes. reset starts it at -1, so the first onShapePlaced reads shapes[0].
     */
    private var shapeIndex: Int = 0
    private val name = "Tutorial"
    @Transient
    private var dimmer = Dimmer()
    @Transient
    private var highlight = Highlight()
    @Transient
    private var arrow = Arrow()
    @Transient
    private var bubble = Bubble()
    @Transient
    private lateinit var panel: KTableWidget
    /**
     * stepTutorial adds this to stepIndex and then negates it, so successive calls move +1 then
     * -1. finish sets it to 0, which stops all movement.
     */
    private var direction = 1
    @Transient
    private var script: Script? = null
    /**
     * Scratch vector reused by every overlay calculation in applyStep. Each use starts with set,
     * so no earlier value carries over.
     */
    private var target = Vector3()

    /**
     * The local panel shadows the field until it is assigned below. The skip button sits in the
     * top-right corner of a fill-parent table.
     */
    init {
        // Add skip button

        val panel = KTableWidget(Assets.skin)
        scene2d.storeActor(panel)
        panel.setFillParent(true)
        panel.top().right()

        val button = KButton(Assets.skin, "tutorial-button")
        val cell = panel.add(button)
        // finish runs first, so the tutorial is already detached before the next shape is moved to
        // z 1 and animated into place.
        button.addListener(object : ClickListener() {
            override fun clicked( event:InputEvent,  x:Float,  y:Float) {
                finish()
                game.nextPosition.z = 1f
                game.nextShape.position.set(game.computeShapeOffset(game.nextShape))
                game.nextShape.animate(game.tweens, game.shapeScale)

            }
        })
        cell.pad(28f)
        button.defaults().pad(6f)
        button.add(Label("SKIP INTRO", Assets.skin, "small")).padRight(20f)

        button.add(Image(Assets.skin.getDrawable("cancel"))).padLeft(8f)

        this.panel = panel
        direction = 1

        // If parsing fails, the exception is swallowed and script keeps its null value.
        val reader = Gdx.files.internal("tutorial").reader()
        try {
            script = JsonHelper.json.fromJson(Script::class.java, reader)
            reader.close()
        } catch (ex: Exception) {
            if (Gdx.app.logLevel >= Application.LOG_INFO) ex.message
        }

        // Paired with onTutorialEnd in finish.
        GameApp.instance.onTutorialStart()
    }

    /**
     * init runs before this body. reset reads game, so it can only run after the assignment.
     */
    constructor(game: GameScreen) : this() {
        this.game = game

        reset()
    }

    fun finish() {
        panel.remove()
        bubble.dismiss()
        game.score.setVisible(true)
        game.inputProcessor.buttonTable
            .addAction(Actions.alpha(1f, 1f, Interpolation.fade))

        game.inputProcessor.restartButton.isVisible = true
        game.inputProcessor.restartButton
            .addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1f, Interpolation.fade)))

        // With direction 0, any later stepTutorial call leaves stepIndex unchanged.
        direction = 0
        game.highlight.selectedIndex = -1
        game.tutorial = null

        dimmer.remove()
        dimmer.clearActions()

        highlight.remove()
        highlight.clearActions()

        arrow.remove()
        arrow.clearActions()

        game.setEnabledState(true)
        GameApp.instance.onTutorialEnd()
    }

    fun isShapeSelected(): Boolean {
        return game.highlight.overlapsShape(game.shape)
    }

    /**
     * Worked trace from reset (step -2, shape -1). The first call gives step -1 and shape 0, so
     * there is no step and shapes[0] spawns. The second gives step 0 and disables input; the third
     * gives step 1 and re-enables it. The fourth gives step 2 and snaps the next shape with a
     * near-zero animation. Once stepIndex reaches steps.size, finish runs before the step is
     * applied.
     */
    fun onShapePlaced(shape: Piece): Boolean {
        stepIndex++
        shapeIndex++

        if (stepIndex >= script!!.steps!!.size) finish()

        when (stepIndex) {
            0 -> game.setEnabledState(false)
            1 -> game.setEnabledState(true)
            2 -> {
                game.nextShape.setDuration(0.0001f)
                game.nextShape.animate(game.tweens, game.shapeScale)

            }
        }
        applyStep()

        // Returns true only when a scripted shape was written into the piece and the spawn point.
        // Returns false once the shapes run out.
        if (shapeIndex < script!!.shapes!!.size) {
            val shapeDef = script!!.shapes!![shapeIndex]
            if (Gdx.app.logLevel >= Application.LOG_INFO) {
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
     * Starts stepIndex two below the first step, so two placements pass before currentStep is
     * non-null.
     */
    fun reset() {
        stepIndex = -2

        shapeIndex = -1
        direction = 1
        if (Gdx.app.logLevel >= Application.LOG_INFO) game.toString()
        game.nextPosition.z = game.camera.position.z
    }

    /**
     * Re-lays out the bubble and re-anchors it to the current step's tx/ty before re-applying the
     * whole step.
     */
    fun refresh() {
        bubble.refreshLayout()
        if (currentStep != null) bubble.placeAt(game, currentStep!!.tx, currentStep!!.ty)
        applyStep()
    }

    /**
     * Returns null whenever stepIndex is outside the steps array, including the negative values
     * set by reset.
     */
    val currentStep: Script.Step?
        get() {
            if (stepIndex < 0 || stepIndex >= script!!.steps!!.size) return null
            return script!!.steps!![stepIndex]
        }

    /**
     * Example: with stepIndex 3 and direction 1, one call gives stepIndex 4 and direction -1, and
     * the next call returns to 3.
     */
    fun stepTutorial() {
        stepIndex += direction
        direction = -direction
        applyStep()
    }

    fun applyStep() {
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
        }
        // Steps past index 1 put the next shape at depth 1; earlier ones keep it at the camera's
        // z.
        game.nextPosition.z = if (stepIndex > 1) 1f else game.camera.position.z
        game.nextShape.position.set(game.computeShapeOffset(game.nextShape))
        val step = currentStep
        // Without a current step, only the next-shape position is updated.
        if (step != null) {
            game.highlight.selectedIndex = step.shape
            game.highlight.cursorPosition.set(step.x.toFloat(), step.y.toFloat(), 0f)
            game.highlight.setScale(step.angle)
            bubble.show(game, step.tx, step.ty, step.text!!, step.animation)
            game.score.setVisible(false)
            // Each call resets all overlays to alpha 0 and re-adds them, and each section below
            // then decides whether to fade its overlay back in.
            game.inputProcessor.buttonTable
                .addAction(Actions.alpha(0f))
            game.inputProcessor.restartButton.isVisible = false
            game.inputProcessor.addActor(dimmer)
            dimmer.addAction(Actions.alpha(0f))
            game.inputProcessor.addActor(highlight)
            highlight.addAction(Actions.alpha(0f))
            game.inputProcessor.addActor(arrow)
            arrow.addAction(Actions.alpha(0f))

            // The dimmer is shown when the matching shape is active but does not fit the
            // highlight. Its position is a quarter of centroid plus center, offset by half a cell,
            // plus shape.target. Example: centroid (2,1) and center (2,2) give (1,0.75), then
            // (1.5,1.25) plus target.
            if (game.currentState == game.normalState && !game.highlight.fitsShape(game.shape) && game.shape.shapeIndex == game.highlight.selectedIndex) {
                target.set(game.shape.centroid.add(game.shape.center))
                    .scl(0.25f).add(0.5f, 0.5f, 0f)
                    .add(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 1f, dimmer.withSize(game.inputProcessor.getUnitWidth(2.5f)))
                // Repeats until clearActions: wait 1 s, fade in over 1.2 s, turn 90 degrees over 2
                // s, then fade out over 1.2 s.
                dimmer.addAction(
                    Actions
                        .forever(
                            Actions.sequence(
                                Actions.delay(1f),
                                Actions.alpha(1f, 1.2f, Interpolation.fade),
                                Actions.rotateBy(90f, 2f, Interpolation.fade),
                                Actions.alpha(0f, 1.2f, Interpolation.fade)
                            )
                        )
                )
            } else {
                dimmer.clearActions()
                dimmer.addAction(Actions.alpha(0f))
            }

            // When the shape fits but is not selected, setPosition afterwards replaces the placed
            // position with the stage point of the highlight cursor. It then fades in after a 1 s
            // delay.
            if (game.currentState == game.normalState && game.highlight.fitsShape(game.shape) && !isShapeSelected()) {
                target.set(game.shape.centroid).scl(0.5f).add(0.5f, 0.5f, 0f).add(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 0.5f, highlight)

                target.set(game.shape.centroid).scl(0.5f).add(0.5f, 0.5f, 0f)
                    .add(game.highlight.cursorPosition)
                game.inputProcessor.toStageCoords(target)
                highlight.setPosition(target.x, target.y)
                highlight
                    .addAction(Actions.delay(1f, Actions.alpha(1f, 0.6f, Interpolation.fade)))
            } else {
                highlight.clearActions()
                highlight.addAction(Actions.alpha(0f))
            }
            if (game.currentState == game.normalState &&  game.shape.shapeIndex != game.highlight.selectedIndex) {
                target
                    .set(game.nextShape.centroid).scl(0.5f).add(0.5f, 0.5f, 0f)
                    .add(game.nextPosition)
                game.inputProcessor.toStageCoords(target)
            }

            // The selected shape takes priority for the arrow. Otherwise a bubble with ty >= 100
            // points the arrow at the next shape, passing nextPosition.z as the third argument.
            // Example: nextPosition (3,8,1) and centroid (1,1,0) give (2.25,7,1).
            if (game.currentState == game.normalState && isShapeSelected()) {
                target.set(game.shape.centroid).scl(0.5f).add(0.5f, 0.5f, 0f)
                    .add(game.shape.target)

                game.inputProcessor.placeActorAt(target.x, target.y, 1.5f, arrow)
                arrow.clearActions()
                arrow
                    .addAction(Actions.alpha(1f, 0.6f, Interpolation.fade))
            } else if (game.currentState == game.normalState && step.ty >= 100) {
                target.set(game.nextPosition).sub(game.nextShape.centroid)
                    .add(0.25f, 0f, 0f)
                game.inputProcessor.placeActorAt(target.x, target.y, target.z, arrow)
                arrow.clearActions()
                arrow
                    .addAction(Actions.alpha(1f, 0.6f, Interpolation.fade))
            } else {
                arrow.clearActions()
                arrow.addAction(Actions.alpha(0f))
            }


            // The skip panel is re-added on every applied step, after the overlays.
            game.inputProcessor.addActor(panel)
        }
    }

    /**
     * Filled by JsonHelper from the tutorial file. Either array stays null if the file omits it.
     */
    class Script {
        var shapes: Array<ShapeDef>? = null
        var steps: Array<Step>? = null

        /**
         * One entry is read per placement: the piece's shape index and angle, plus the spawn point
         * written to spawnState.
         */
        class ShapeDef {
            var shape = 0
            var x = -1f
            var y = -2f
            var angle = 0f
        }

        /**
         * shape selects the highlight, x/y set its cursor cell and angle goes to its setScale.
         * tx/ty anchor the bubble, and ty >= 100 also triggers the next-shape arrow. text must be
         * non-null when the step is shown.
         */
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
