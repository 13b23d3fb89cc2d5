// Stand-ins for libGDX classes whose statics or overridable methods the code calls by their
// minified names: Actions, Interpolation and Scaling (short names next to the real ones the files
// use), InputListener (b enter, c exit) and Stage (B keyDown). Files import these in place of the
// real classes.
package minified

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import com.badlogic.gdx.scenes.scene2d.actions.Actions as GdxActions
import com.badlogic.gdx.math.Interpolation as GdxInterpolation
import com.badlogic.gdx.utils.Scaling as GdxScaling

object Actions {
    fun alpha(alpha: Float): AlphaAction = GdxActions.alpha(alpha)
    fun alpha(alpha: Float, duration: Float): AlphaAction = GdxActions.alpha(alpha, duration)
    fun alpha(alpha: Float, duration: Float, interpolation: GdxInterpolation?): AlphaAction = GdxActions.alpha(alpha, duration, interpolation)
    fun delay(duration: Float) = GdxActions.delay(duration)
    fun delay(duration: Float, action: Action) = GdxActions.delay(duration, action)
    fun forever(action: Action) = GdxActions.forever(action)
    fun parallel(vararg actions: Action): ParallelAction = GdxActions.parallel(*actions)
    fun sequence(vararg actions: Action): SequenceAction = GdxActions.sequence(*actions)
    fun run(block: () -> Unit) = GdxActions.run(block)
    fun scaleTo(x: Float, y: Float, duration: Float, interpolation: GdxInterpolation?) = GdxActions.scaleTo(x, y, duration, interpolation)

    /** moveTo */
    fun o(x: Float, y: Float) = GdxActions.moveTo(x, y)

    /** moveTo */
    fun q(x: Float, y: Float, duration: Float, interpolation: GdxInterpolation?) = GdxActions.moveTo(x, y, duration, interpolation)

    /** moveBy */
    fun p(x: Float, y: Float, duration: Float) = GdxActions.moveBy(x, y, duration)

    /** scaleTo */
    fun A(x: Float, y: Float) = GdxActions.scaleTo(x, y)

    /** scaleTo */
    fun B(x: Float, y: Float, duration: Float) = GdxActions.scaleTo(x, y, duration)

    /** scaleTo */
    fun C(x: Float, y: Float, duration: Float, interpolation: GdxInterpolation?) = GdxActions.scaleTo(x, y, duration, interpolation)

    /** rotateTo */
    fun x(degrees: Float) = GdxActions.rotateTo(degrees)

    /** rotateBy */
    fun v(degrees: Float, duration: Float) = GdxActions.rotateBy(degrees, duration)

    /** rotateBy */
    fun w(degrees: Float, duration: Float, interpolation: GdxInterpolation?) = GdxActions.rotateBy(degrees, duration, interpolation)

    /** alpha */
    fun b(alpha: Float) = GdxActions.alpha(alpha)

    /** alpha */
    fun c(alpha: Float, duration: Float, interpolation: GdxInterpolation?) = GdxActions.alpha(alpha, duration, interpolation)

    /** delay */
    fun f(duration: Float) = GdxActions.delay(duration)

    /** fadeIn */
    fun h(duration: Float) = GdxActions.fadeIn(duration)

    /** fadeIn */
    fun i(duration: Float, interpolation: GdxInterpolation?) = GdxActions.fadeIn(duration, interpolation)

    /** fadeOut */
    fun j(duration: Float) = GdxActions.fadeOut(duration)

    /** fadeOut */
    fun k(duration: Float, interpolation: GdxInterpolation?) = GdxActions.fadeOut(duration, interpolation)

    /** show */
    fun I() = GdxActions.show()

    /** forever */
    fun l(action: Action) = GdxActions.forever(action)

    /** parallel */
    fun r(action1: Action, action2: Action) = GdxActions.parallel(action1, action2)

    /** sequence */
    fun E(action1: Action, action2: Action) = GdxActions.sequence(action1, action2)

    /** sequence */
    fun F(action1: Action, action2: Action, action3: Action) = GdxActions.sequence(action1, action2, action3)

    /** sequence */
    fun G(action1: Action, action2: Action, action3: Action, action4: Action) = GdxActions.sequence(action1, action2, action3, action4)

    /** sequence */
    fun H(action1: Action, action2: Action, action3: Action, action4: Action, action5: Action) =
        GdxActions.sequence(action1, action2, action3, action4, action5)

    /** run */
    fun z(block: () -> Unit) = GdxActions.run(block)
}

object Interpolation {
    /** fade */
    val e: GdxInterpolation = GdxInterpolation.fade

    /** pow2In */
    val g: GdxInterpolation = GdxInterpolation.pow2In

    /** pow2Out */
    val i: GdxInterpolation = GdxInterpolation.pow2Out

    /** fastSlow */
    val j: GdxInterpolation = GdxInterpolation.fastSlow

    /** swingOut */
    val O: GdxInterpolation = GdxInterpolation.swingOut

    /** SwingOut */
    fun C_2(scale: Float): GdxInterpolation = GdxInterpolation.SwingOut(scale)
}

object Scaling {
    /** contain */
    val b: GdxScaling = GdxScaling.contain

    /** fit */
    val g: GdxScaling = GdxScaling.fit
}

abstract class InputListener : com.badlogic.gdx.scenes.scene2d.InputListener() {
    /** enter */
    open fun b(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {}

    /** exit */
    open fun c(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {}

    override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) = b(event, x, y, pointer, fromActor)

    override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) = c(event, x, y, pointer, toActor)
}

open class Stage : com.badlogic.gdx.scenes.scene2d.Stage() {
    /** keyDown */
    open fun B(keyCode: Int): Boolean = super.keyDown(keyCode)

    override fun keyDown(keyCode: Int) = B(keyCode)
}
