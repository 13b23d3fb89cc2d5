/*
 * Shows short-lived text labels that move and fade with the Universal Tween Engine, reusing label
 * objects from a pool. spawn takes a label from the pool and starts a position tween whose
 * callback marks the label finished. It also starts an alpha tween that fades the label to zero,
 * and adds the label to active. Callers then append text and call placeAt to give the destination.
 * draw renders each active label as a grey offset shadow under white text and frees the finished
 * ones, while clear kills every tween and frees all labels at once.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Pool
import com.badlogic.gdx.utils.StringBuilder
import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.TweenEquations
import aurelienribon.tweenengine.TweenManager
import tween.accessors.ColorAccessor

class FloatingTextManager {

    lateinit var active: Array<FloatingText>
    @Transient
    private val pool: Pool<FloatingText> = FloatingTextPool()
    lateinit var tweenManager: TweenManager

    constructor() {}

    constructor(manager: TweenManager) {
        tweenManager = manager
        active = Array()
    }

    fun clear() {
        // Killing the tweens before freeing stops pooled labels from being moved by stale tweens
        // after they are reused.
        active.forEach { tweenManager.killTarget(it) }
        pool.freeAll(active)
        active.clear()
    }

    fun draw(batch: Batch) {
        // Walks backwards so that removeIndex does not skip the label that follows a removed one.
        for (i in active.size - 1 downTo 0) {
            val floating = active[i]
            // Depth sets the size: z = 1000 gives scale 1, and z = 500 gives about 0.59. The font
            // is a shared asset, so its scale and colour stay changed after this call.
            val scale = Math.pow((floating.position.z / 1000.0f).toDouble(), 0.75).toFloat()
            val font: BitmapFont = GameApp.assets.uiFont
            font.data.setScale(scale)
            font.setColor(0.5f, 0.5f, 0.5f, floating.alpha)
            font.draw(
                    batch, floating.text,
                    floating.position.x + 0.05f, floating.position.y + font.data.lineHeight - 0.05f,
                    0f, Align.center, false
            )
            font.setColor(1f, 1f, 1f, floating.alpha)
            font.draw(
                    batch, floating.text,
                    floating.position.x, floating.position.y + font.data.lineHeight,
                    0f, Align.center, false
            )

            // A finished label still gets this last frame drawn before it returns to the pool.
            if (floating.finished) {
                pool.free(floating)
                active.removeIndex(i)
            }
        }
    }

    fun spawn(x: Float, y: Float, z: Float, duration: Float): FloatingText {
        val floating = pool.obtain()
        // Pooled labels keep their old values, so every field is reset here.
        floating.finished = false
        floating.position.set(x, y, z)
        floating.alpha = 1f
        floating.text.setLength(0)
        // The tween is stored so placeAt can set its destination, and passing the label as
        // callback makes onEvent mark it finished when the tween completes.
        floating.tween = Tween.to(floating, ColorAccessor.positionType, duration)
                .setCallback(floating).start(tweenManager)
        // This fade tween is not stored; clear stops it through killTarget. easeInCubic keeps the
        // label mostly opaque early on and fades it faster near the end.
        Tween.to(floating, ColorAccessor.alphaType, duration)
                .target(0f).ease(TweenEquations.easeInCubic)
                .start(tweenManager)
        active.add(floating)
        return floating
    }

    private class FloatingTextPool : Pool<FloatingText>() {
        override fun newObject(): FloatingText {
            return FloatingText()
        }
    }

    class FloatingText : TweenCallback {

        var finished: Boolean = false
        val text: StringBuilder = StringBuilder(16)
        val position: Vector3 = Vector3()
        var alpha = 1f
        lateinit var tween: Tween

        /**
         * Any event the tween reports sets finished, and draw then frees the label.
         */
        override fun onEvent(type: Int, source: BaseTween<*>) {
            finished = true
        }

        fun appendText(s: CharSequence): FloatingText {
            this.text.append(s)
            return this
        }

        fun appendInt(i: Int): FloatingText {
            return appendLong(i.toLong())
        }

        fun appendLong(i: Long): FloatingText {
            text.append(i)
            return this
        }

        /** Where the text floats to. */
        fun placeAt(x: Float, y: Float, z: Float): FloatingText {
            tween.target(x, y, z)
            return this
        }

    }

}
