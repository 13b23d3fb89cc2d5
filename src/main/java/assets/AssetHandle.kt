package assets

/**
 * Lets callers read an asset without holding the AssetManager.
 */
interface AssetHandle<Type> {
    fun isLoaded(): Boolean
    operator fun get(): Type
}
