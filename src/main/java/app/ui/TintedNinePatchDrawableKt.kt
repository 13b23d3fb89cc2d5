package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Skin

/**
 * Builds a tinted nine-patch from this skin. It fails with a cast error if name is not a
 * nine-patch.
 */
fun Skin.newTintedNinePatchDrawable(name: String, color: Color): TintedNinePatchDrawable {
    return TintedNinePatchDrawable(name, color, this)
}

@JvmName("tintedNinePatchOf")
fun newTintedNinePatchDrawable(skin: Skin, name: String, color: Color) = skin.newTintedNinePatchDrawable(name, color)
