// Stand-ins for the Universal Tween Engine under its minified names: a_2 BaseTween, c_2 Tween
// (G = to; a wrapper, since Tween is final), d_2 TweenAccessor (a getValues, b setValues), e_2
// TweenCallback (a onEvent), g_2 TweenEquations, h_2 TweenManager. The wrapper can be built empty,
// as Kryo builds the objects of a saved game.
package e0

import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenAccessor
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.TweenEquation
import aurelienribon.tweenengine.TweenEquations
import aurelienribon.tweenengine.TweenManager

typealias a_2<T> = BaseTween<T>

class c_2 private constructor() {
    lateinit var tween: Tween
        private set

    private constructor(tween: Tween) : this() {
        this.tween = tween
    }

    /** setCallback */
    fun p(callback: TweenCallback) = apply { tween.setCallback(callback) }

    /** target */
    fun D(value: Float) = apply { tween.target(value) }

    /** target */
    fun E(x: Float, y: Float, z: Float) = apply { tween.target(x, y, z) }

    /** ease */
    fun y(equation: TweenEquation) = apply { tween.ease(equation) }

    /** start */
    fun r(manager: TweenManager) = apply { tween.start(manager) }

    companion object {
        /** to */
        fun G(target: Any, tweenType: Int, duration: Float) = c_2(Tween.to(target, tweenType, duration))
    }
}

interface d_2<T> : TweenAccessor<T> {
    fun a(target: T, tweenType: Int, returnValues: FloatArray): Int

    fun b(target: T, tweenType: Int, newValues: FloatArray)

    override fun getValues(target: T, tweenType: Int, returnValues: FloatArray) = a(target, tweenType, returnValues)

    override fun setValues(target: T, tweenType: Int, newValues: FloatArray) = b(target, tweenType, newValues)
}

interface e_2 : TweenCallback {
    fun a(type: Int, source: BaseTween<*>)

    override fun onEvent(type: Int, source: BaseTween<*>) = a(type, source)
}

object g_2 {
    val e: TweenEquation = TweenEquations.easeInCubic
}

/** TweenManager, with the two questions the game asks of it about one target. */
open class h_2 : TweenManager() {
    fun isRunning(target: Any) = containsTarget(target)

    /** Brings the target's tweens to their end values at once. */
    fun finish(target: Any) {
        objects.filter { it is Tween && it.target === target }.forEach { it.update(it.fullDuration - it.currentTime + 1f) }
        update(0f)
    }
}
