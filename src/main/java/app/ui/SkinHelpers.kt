/*
 * Extension helpers for copying and scaling fonts, for tinting, flipping and registering skin
 * drawables, and for cutting sprites from regions looked up through Assets.
 */
package app.ui

import com.badlogic.gdx.utils.reflect.ClassReflection
import assets.Assets
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Narrows the Long to Int and reads it as RGBA8888, so 0xff0000ffL gives opaque red.
 */
fun Long.toColor() = Color(toInt())

/**
 * The glyph page arrays are assigned by reference, so the copy shares Glyph objects with the
 * source. The reflective pass then copies every non-final declared field, so later setScale calls
 * on the copy leave the source's values alone.
 */
fun BitmapFont.BitmapFontData.copyFontData(): BitmapFont.BitmapFontData {
    val data = BitmapFont.BitmapFontData()
    glyphs.forEachIndexed { index, glyphs ->
        data.glyphs[index] = glyphs
    }
    // copy the remaining declared fields reflectively
    ClassReflection.getDeclaredFields(BitmapFont.BitmapFontData::class.java)
            .filterNot { it.isFinal }
            .forEach { it.set(data, it.get(this)) }
    return data
}

/**
 * The new font shares the source's texture regions, so texture settings such as filtering apply to
 * both.
 */
fun BitmapFont.copyFont() =
        BitmapFont(data.copyFontData(), regions, usesIntegerPositions())

@Suppress("NOTHING_TO_INLINE")
inline fun Skin.addTintedDrawable(name: String, parent: Drawable, color: Color = Color.WHITE) =
        add(name, newDrawable(parent, color), Drawable::class.java)

@Suppress("NOTHING_TO_INLINE")
inline fun Skin.addTintedDrawableByName(name: String, parent: String, color: Color) =
        add(name, newDrawable(parent, color), Drawable::class.java)

// trims a one-pixel border off the region
fun loadRegionDrawable(name: String) =
        TextureRegion(Assets.region(name))
                .apply {
                    // For example, a 34×34 region becomes 32×32, shifted in by one pixel on each
                    // axis.
                    setRegion(regionX + 1, regionY + 1, regionWidth - 2, regionHeight - 2) }
                .let { TextureRegionDrawable(it) }

/**
 * Wraps the same texture in a new TextureRegion, so flipping leaves the source drawable unchanged;
 * the drawable must be a TextureRegionDrawable or the cast throws.
 */
fun Skin.flipDrawable(drawable: Drawable, x: Boolean, y: Boolean): Drawable =
        TextureRegion((drawable as TextureRegionDrawable).region)
                .apply { flip(x, y) }
                .let { TextureRegionDrawable(it) }

fun Skin.flipNamedDrawable(name: String, x: Boolean = true, y: Boolean = false): Drawable =
        flipDrawable(getDrawable(name), x, y)

fun Skin.tintedDrawableFromArgb(name: String, color: Long) =
        newDrawable(name, Color(color.toInt()))

fun Skin.tintedDrawable(name: String, color: Color) =
        newDrawable(name, color)

/**
 * Scales the receiver in place and returns the same font, so call it on a copy when the original
 * must keep its size.
 */
fun BitmapFont.scaledFont(scale: Float): BitmapFont =
        apply { data.setScale(scale) }

fun loadSprite(name: String) =
        Sprite(Assets.region(name))

/**
 * Height defaults to width, giving a square sprite; the origin is centred after sizing because
 * setOriginCenter uses the current size.
 */
inline fun loadSizedSprite(name: String, width: Float = 1f, height: Float = width) =
        loadSprite(name).apply {
            setSize(width, height)
            setOriginCenter()
        }

// trims a one-pixel border off the region; a width of 0 keeps the region's size
inline fun createSizedSprite(name: String, width: Float = 0f, height: Float = width) =
        TextureRegion(Assets.region(name))
                .apply { setRegion(regionX + 1, regionY + 1, regionWidth - 2, regionHeight - 2) }
                .let { Sprite(it) }
                .apply {
                    // A zero or negative width keeps the trimmed region's own size.
                    if (width > 0f) {
                        setSize(width, height)
                    }
                    setOriginCenter()
                }

/**
 * Sets both the minification and magnification filter on each texture page of the font.
 */
fun BitmapFont.applyTextureFilter(filter: Texture.TextureFilter) {
    regions.forEach {
        it.texture.setFilter(filter, filter)
    }
}
