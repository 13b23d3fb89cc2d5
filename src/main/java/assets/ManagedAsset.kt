package assets

import com.badlogic.gdx.assets.AssetManager
import r0.a_2

class ManagedAsset<Type>(private val manager: AssetManager,
                         val assetDescriptor: a_2<Type>) : AssetHandle<Type> {
    override val isLoaded get() = manager.isLoaded(assetDescriptor.fileName, assetDescriptor.type)
    override fun get(): Type = manager.get(assetDescriptor)

    /**
     * A descriptor whose b is a Texture class prints as ManagedAsset<Texture>(a).
     */
    override fun toString() = "ManagedAsset<${assetDescriptor.type.simpleName}>(${assetDescriptor.fileName})"
}
