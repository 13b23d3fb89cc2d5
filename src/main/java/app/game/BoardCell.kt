/*
 * One board cell: a cube model instance and a palette index. applyColor writes the indexed palette
 * color into the cube's diffuse material, darkened for cubes sitting low at full scale, and does
 * nothing for an empty cell. The instance is transient, so only the index is saved.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.ModelInstance

class BoardCell {
    @Transient
    val instance = ModelInstance(GameApp.assets.cubeModel)

    /**
     * -1 marks an empty cell. Any other value selects a palette color.
     */
    var index: Int = -1

    fun reset() {
        index = -1
    }

    fun applyColor() {
        if (index < 0) return
        // The cast assumes the first material carries a diffuse ColorAttribute.
        val blockColor = instance.materials.get(0).get(ColorAttribute.Diffuse) as ColorAttribute
        // Wraps around the palette. With 7 colors, index 9 uses color 2.
        tempColor.set(Theme.cubeColor.get(index % Theme.cubeColor.size))
        val m = instance.transform
        // Element 14 of the transform matrix is its z translation, read here as the height.
        val height = m.`val`[14]
        // Cubes scaled below 0.99 keep the plain color.
        if (height < 0.4f && m.scaleX >= 0.99f) {
            // Darkens low blocks. A height of 0.2 gives a factor of 0.767.
            tempColor.mul(Math.max(height, 0f) * 0.5f + 0.667f)
        }
        blockColor.color.set(tempColor)
    }


    fun isFilled(): Boolean {
        return !isEmpty()
    }

    fun isEmpty(): Boolean {
        return index == -1
    }

    companion object {
        /**
         * Shared scratch color, so applyColor is not reentrant.
         */
        private val tempColor = Color()
    }
}
