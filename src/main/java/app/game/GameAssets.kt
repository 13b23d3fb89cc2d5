/*
 * Loads the game's assets through a libGDX AssetManager subclass. During construction it registers
 * a ShapeSet loader and a logger, then queues the cube model, the sounds, the UI atlas, the font
 * and five particle effects. Each queued descriptor is wrapped in a ManagedAsset, and the public
 * getters read through that wrapper on every access. The font and the particle effects are told to
 * use the same UI atlas path as the atlas itself. Initializers and init blocks run in declaration
 * order, so anything they depend on has to be declared above them.
 */
package app.game

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.Logger
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.loaders.BitmapFontLoader
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader
import com.badlogic.gdx.graphics.g3d.Model
import ktx.assets.Asset
import ktx.assets.ManagedAsset

class GameAssets : AssetManager() {
    // packs: atlas and sprites, fonts: libgdx bitmap fonts
    init {
        // The loader has to be registered before any ShapeSet is queued on this manager, and it
        // resolves files with the manager's own resolver.
        setLoader(ShapeSet::class.java, ShapeSet.Loader(fileHandleResolver))
        setLogger(Logger("Assets", Logger.DEBUG))
    }

    val shapeSet: ShapeSet = ShapeSet()

    // model for rendering board
    private val cubeModelAsset: Asset<Model> =
            AssetDescriptor("models/cube.g3db", Model::class.java, null).let { load(it); ManagedAsset(this, it) }

    init {
        // Sounds are queued on this manager at this point, after the cube model and before the
        // atlas, font and particle effects.
        SoundEffect.loadSounds(this)
    }

    /**
     * This must stay declared above fontParams and particleParams, because their initializers read
     * it while the object is being built.
     */
    private val atlasPath = "packs/ui.atlas"

    /**
     * Loading the font with this atlas name makes its glyph pages come from the shared UI atlas
     * rather than from separate image files.
     */
    private val fontParams = BitmapFontLoader.BitmapFontParameter().apply {
        atlasName = atlasPath
    }

    /**
     * The effects load their particle images from the same UI atlas as the font.
     */
    private val particleParams = ParticleEffectLoader.ParticleEffectParameter().apply {
        atlasFile = atlasPath
    }

    private val uiAtlasAsset: Asset<TextureAtlas> =
            AssetDescriptor(atlasPath, TextureAtlas::class.java, null).let { load(it); ManagedAsset(this, it) }
    private val uiFontAsset: Asset<BitmapFont> =
            AssetDescriptor("fonts/ui.fnt", BitmapFont::class.java, fontParams).let { load(it); ManagedAsset(this, it) }
    private val sparkleEffectAsset: Asset<ParticleEffect> =
            AssetDescriptor("particles/sparkle.p", ParticleEffect::class.java, particleParams).let { load(it); ManagedAsset(this, it) }
    private val dotsEffectAsset: Asset<ParticleEffect> =
            AssetDescriptor("particles/dots.p", ParticleEffect::class.java, particleParams).let { load(it); ManagedAsset(this, it) }
    private val backgroundEffectAsset: Asset<ParticleEffect> =
            AssetDescriptor("particles/background.p", ParticleEffect::class.java, particleParams).let { load(it); ManagedAsset(this, it) }
    private val levelUpEffectAsset: Asset<ParticleEffect> =
            AssetDescriptor("particles/levelup.p", ParticleEffect::class.java, particleParams).let { load(it); ManagedAsset(this, it) }
    private val splashEffectAsset: Asset<ParticleEffect> =
            AssetDescriptor("particles/splash.p", ParticleEffect::class.java, particleParams).let { load(it); ManagedAsset(this, it) }

    /**
     * None of these getters caches a reference; each one asks its ManagedAsset again.
     */
    val cubeModel: Model get() = cubeModelAsset.asset
    val uiAtlas: TextureAtlas get() = uiAtlasAsset.asset
    val uiFont: BitmapFont get() = uiFontAsset.asset

    val sparkleEffect: ParticleEffect get() = sparkleEffectAsset.asset
    val dotsEffect: ParticleEffect get() = dotsEffectAsset.asset
    val levelUpEffect: ParticleEffect get() = levelUpEffectAsset.asset
    val splashEffect: ParticleEffect get() = splashEffectAsset.asset
}
