package app.game

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.t_2
import s0.c_2
import s0.i_2
import y0.g_2

class GameAssets : AssetManager() {
    // packs: atlas and sprites, fonts: libgdx bitmap fonts
    init {
        // Initializers run top to bottom, so this registration runs before any asset declared
        // below is created.
        setLoader(ShapeSet::class.java, ShapeSet.Loader(fileHandleResolver))
        setLogger(t_2("Assets", 3))
    }

    val shapeSet: ShapeSet = ShapeSet()

    // model for rendering board
    private val cubeModelAsset: c4.a_2<g_2> =
            r0.a_2("models/cube.g3db", g_2::class.java, null).let { load(it); c4.b_2(this, it) }

    init {
        SoundEffect.load(this)
    }

    /**
     * Must stay declared above fontParams, particleParams and uiAtlasAsset, which read it during
     * initialization.
     */
    private val atlasPath = "packs/ui.atlas"

    /**
     * Fonts and particle effects are given the same atlasPath as the UI atlas, so all three refer
     * to one atlas file.
     */
    private val fontParams = c_2.a_2().apply {
        g = atlasPath
    }

    private val particleParams = i_2.a_2().apply {
        b = atlasPath
    }

    private val uiAtlasAsset: c4.a_2<TextureAtlas> =
            r0.a_2(atlasPath, TextureAtlas::class.java, null).let { load(it); c4.b_2(this, it) }
    private val uiFontAsset: c4.a_2<BitmapFont> =
            r0.a_2("fonts/ui.fnt", BitmapFont::class.java, fontParams).let { load(it); c4.b_2(this, it) }
    private val sparkleEffectAsset: c4.a_2<ParticleEffect> =
            r0.a_2("particles/sparkle.p", ParticleEffect::class.java, particleParams).let { load(it); c4.b_2(this, it) }
    private val dotsEffectAsset: c4.a_2<ParticleEffect> =
            r0.a_2("particles/dots.p", ParticleEffect::class.java, particleParams).let { load(it); c4.b_2(this, it) }
    private val backgroundEffectAsset: c4.a_2<ParticleEffect> =
            r0.a_2("particles/background.p", ParticleEffect::class.java, particleParams).let { load(it); c4.b_2(this, it) }
    private val levelUpEffectAsset: c4.a_2<ParticleEffect> =
            r0.a_2("particles/levelup.p", ParticleEffect::class.java, particleParams).let { load(it); c4.b_2(this, it) }
    private val splashEffectAsset: c4.a_2<ParticleEffect> =
            r0.a_2("particles/splash.p", ParticleEffect::class.java, particleParams).let { load(it); c4.b_2(this, it) }

    /**
     * These getters have no backing field, so each read goes back to its handle; nothing is stored
     * in this class.
     */
    val cubeModel: g_2 get() = cubeModelAsset.asset
    val uiAtlas: TextureAtlas get() = uiAtlasAsset.asset
    val uiFont: BitmapFont get() = uiFontAsset.asset

    val sparkleEffect: ParticleEffect get() = sparkleEffectAsset.asset
    val dotsEffect: ParticleEffect get() = dotsEffectAsset.asset
    val levelUpEffect: ParticleEffect get() = levelUpEffectAsset.asset
    val splashEffect: ParticleEffect get() = splashEffectAsset.asset

    // The names the rest of the game reads these assets under.
    val atlas get() = uiAtlas
    val font get() = uiFont
    val scoreFont get() = uiFont
    val levelEffect get() = levelUpEffect
    fun getScoreEffect() = dotsEffect
    fun getHighScoreEffect() = sparkleEffect
}
