/*
 * Draws a texture region in a fixed tint colour for both the plain and the rotated and scaled draw
 * calls. Each call swaps in the tint colour and then restores the previous batch colour.
 */
package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

class TintedRegionDrawable : TextureRegionDrawable {
    /**
     * Reused scratch colour that holds the batch colour between swap and restore, so draws
     * allocate nothing.
     */
    private val tempColor = Color()
    private var tint: Color

    constructor(region: TextureRegion, color: Color) : super(region) {
        this.tint = color
    }

    constructor(name: String, color: Color, skin: Skin) : this(skin.getRegion(name), color) {
    }

    override fun draw(
        batch: Batch, x: Float, y: Float, originX: Float, originY: Float,
        width: Float, height: Float, scaleX: Float, scaleY: Float, rotation: Float
    ) {
        tempColor.set(batch.color)
        // The tint's RGB replaces the batch's RGB, and the alphas multiply, so a half-faded batch
        // draws the tint half-faded.
        batch.setColor(tint.r, tint.g, tint.b, tempColor.a * tint.a)
        super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation)
        batch.setColor(tempColor)
    }

    override fun draw(batch: Batch, x: Float, y: Float, width: Float, height: Float) {
        tempColor.set(batch.color)
        batch.setColor(tint.r, tint.g, tint.b, tempColor.a * tint.a)
        super.draw(batch, x, y, width, height)
        batch.setColor(tempColor)
    }

    companion object
}

fun Skin.newTintedRegionDrawable(name: String, color: Color): TintedRegionDrawable {
    return TintedRegionDrawable(name, color, this)
}
