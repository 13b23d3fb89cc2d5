/*
 * Lets the tween engine animate a floating text's position, which takes three values, or its
 * alpha, which takes one. getValues copies the current values into the engine's buffer and returns
 * their count. setValues writes the interpolated values back. Callers choose the property with
 * positionType or alphaType.
 */
package tween.accessors

import app.game.FloatingTextManager
import aurelienribon.tweenengine.TweenAccessor

class ColorAccessor : TweenAccessor<FloatingTextManager.FloatingText> {
    // Writes the values tweened for tweenType into returnValues and returns how many were written
    override fun getValues(target: FloatingTextManager.FloatingText, tweenType: Int, returnValues: FloatArray): Int {
        // An unrecognised type reports zero values and is ignored by setValues.
        when (tweenType) {
            POSITION_TYPE -> {
                returnValues[0] = target.position.x
                returnValues[1] = target.position.y
                returnValues[2] = target.position.z
                return 3
            }
            ALPHA_TYPE -> {
                returnValues[0] = target.alpha
                return 1
            }
            else -> return 0
        }
    }

    // Applies the tweened newValues for tweenType to target
    override fun setValues(target: FloatingTextManager.FloatingText, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            POSITION_TYPE -> {
                target.position.set(newValues)
            }
            ALPHA_TYPE -> {
                target.alpha = newValues[0]
            }
        }
    }

    companion object {
        val positionType: Int get() {
            return POSITION_TYPE
        }

        /**
         * The ids are 1 shl 0 = 1 and 1 shl 1 = 2. The getters expose them without exposing the
         * private constants.
         */
        private val POSITION_TYPE: Int = 1 shl 0
        val alphaType: Int get() {
            return ALPHA_TYPE
        }

        private val ALPHA_TYPE = 1 shl 1
    }
}
