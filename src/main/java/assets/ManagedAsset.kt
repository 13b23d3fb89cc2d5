package assets

import com.badlogic.gdx.assets.AssetManager
import r0.a_2
import minified.*

class ManagedAsset<Type>(private val manager: AssetManager,
                         val assetDescriptor: a_2<Type>) : AssetHandle<Type> {
    override val isLoaded get() = manager.c0(assetDescriptor.a, assetDescriptor.b)
    override fun get(): Type = manager.B(assetDescriptor)

    /**
     * A descriptor whose b is a Texture class prints as ManagedAsset<Texture>(a).
     */
    override fun toString() = "ManagedAsset<${assetDescriptor.b.simpleName}>(${assetDescriptor.a})"
}
