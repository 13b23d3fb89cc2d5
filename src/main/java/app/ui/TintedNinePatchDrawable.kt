/*
 * Draws a nine-patch in a fixed tint colour, multiplying the tint's alpha by the batch's alpha,
 * and restores the batch colour afterwards.
 */
package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable

class TintedNinePatchDrawable(
    drawable: NinePatchDrawable,
    color: Color
) :
    NinePatchDrawable(drawable) {
    private val tempColor = Color()
    private val tint: Color

    /**
     * Whatever skin.getDrawable gives for name must be a NinePatchDrawable, or the cast throws
     * ClassCastException.
     */
    constructor(name: String, color: Color, skin: Skin) : this(
        skin.getDrawable(name) as NinePatchDrawable,
        color
    )

    /**
     * RGB comes only from the tint, while alpha is tint alpha times batch alpha, e.g. 0.5 × 0.6 =
     * 0.3. The saved colour is put back so later draws are not tinted.
     */
    override fun draw(batch: Batch, x: Float, y: Float, width: Float, height: Float) {
        tempColor.set(batch.color)
        batch.setColor(tint.r, tint.g, tint.b, tint.a * tempColor.a)
        super.draw(batch, x, y, width, height)
        batch.setColor(tempColor)
    }

    init {
        tint = color
    }
}

fun Skin.newTintedNinePatchDrawable(name: String, color: Color): TintedNinePatchDrawable {
    return TintedNinePatchDrawable(name, color, this)
}
