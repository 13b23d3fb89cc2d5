/*
 * Shortcuts to the default Scene2D skin and to named regions of the UI atlas, both read again from
 * the loaded assets on every access.
 */
package assets

import analytics.GameApp
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import ktx.scene2d.Scene2DSkin

/**
 * The default skin and the UI atlas of the loaded GameAssets.
 */
object Assets {
    val skin: Skin get() = Scene2DSkin.defaultSkin

    private val atlas: TextureAtlas get() = GameApp.assets.uiAtlas

    fun region(name: String): TextureAtlas.AtlasRegion = atlas.findRegion(name)
}
