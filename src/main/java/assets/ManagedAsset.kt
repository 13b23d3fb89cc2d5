/*
 * Adapts a libGDX AssetManager entry to AssetHandle. Both the loaded check and the value are
 * looked up in the manager by the descriptor on every call, so this class caches nothing.
 */
package assets

import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager

class ManagedAsset<Type>(private val manager: AssetManager,
                         val assetDescriptor: AssetDescriptor<Type>) : AssetHandle<Type> {
    override val isLoaded get() = manager.isLoaded(assetDescriptor.fileName, assetDescriptor.type)
    /**
     * AssetManager.get throws if the asset has not finished loading, so check isLoaded first.
     */
    override fun get(): Type = manager.get(assetDescriptor)

    /**
     * A descriptor of a Texture prints as ManagedAsset<Texture>(fileName).
     */
    override fun toString() = "ManagedAsset<${assetDescriptor.type.simpleName}>(${assetDescriptor.fileName})"
}
