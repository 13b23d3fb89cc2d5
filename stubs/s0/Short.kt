// Stand-ins for libGDX's loader parameters under their minified names: c_2.a_2 the BitmapFont
// loader's (g = atlasName), i_2.a_2 the ParticleEffect loader's (b = atlasFile).
package s0

import com.badlogic.gdx.assets.loaders.BitmapFontLoader
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader

class c_2 private constructor() {
    class a_2 : BitmapFontLoader.BitmapFontParameter() {
        var g: String?
            get() = atlasName
            set(value) {
                atlasName = value
            }
    }
}

class i_2 private constructor() {
    class a_2 : ParticleEffectLoader.ParticleEffectParameter() {
        var b: String?
            get() = atlasFile
            set(value) {
                atlasFile = value
            }
    }
}
