/*
 * Read-only access to an asset value, plus whether it is loaded yet.
 */
package assets

interface AssetHandle<Type> {
    val isLoaded: Boolean
    fun get(): Type
}
