package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Skin

/**
 * Shorthand that resolves name in this skin and tints it with color.
 */
fun Skin.newTintedRegionDrawable(name: String, color: Color): TintedRegionDrawable {
    return TintedRegionDrawable(name, color, this)
}

@JvmName("tintedRegionOf")
fun newTintedRegionDrawable(skin: Skin, name: String, color: Color) = skin.newTintedRegionDrawable(name, color)
