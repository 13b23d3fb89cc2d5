package tween.accessors

import app.game.Piece
import aurelienribon.tweenengine.TweenAccessor

/**
 * Tween accessor for Piece. The count returned by getValues is how many slots setValues later
 * reads from newValues.
 */
class ShapeAccessor : TweenAccessor<Piece> {
    // Writes the values tweened for tweenType into returnValues and returns how many were written
    override fun getValues(shape: Piece, tweenType: Int, returnValues: FloatArray): Int {
        when (tweenType) {
            POSITION_TYPE -> {
                returnValues[0] = shape.position.x
                returnValues[1] = shape.position.y
                returnValues[2] = shape.position.z
                // Three slots are used for position; every other type reports one slot.
                return 3
            }
            ALPHA_TYPE -> {
                returnValues[0] = shape.scale
                return 1
            }
            ROTATION_TYPE -> {
                returnValues[0] = shape.angle
                return 1
            }
            else -> return 1
        }
    }

    // Applies the tweened newValues for tweenType to shape
    override fun setValues(shape: Piece, tweenType: Int, newValues: FloatArray) {
        when (tweenType) {
            POSITION_TYPE -> {
                // All three position components come from newValues together.
                shape.position.set(newValues)
            }
            ALPHA_TYPE -> {
                shape.scale = newValues[0]
            }
            ROTATION_TYPE -> {
                shape.angle = newValues[0]
            }
        }
    }

    companion object {
        val positionType: Int get() {
            return POSITION_TYPE
        }

        private val POSITION_TYPE: Int = 1 shl 0
        val alphaType: Int get() {
            return ALPHA_TYPE
        }

        private val ALPHA_TYPE = 1 shl 1
        val rotationType: Int get() {
            return ROTATION_TYPE
        }

        /**
         * Unlike the other two ids, this one is not written as a shift.
         */
        private val ROTATION_TYPE = 3
    }
}
