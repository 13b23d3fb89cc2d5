// Stand-ins for ktx-assets under their minified names: a_2 = Asset, b_2 = ManagedAsset.
package c4

typealias a_2<T> = ktx.assets.Asset<T>

typealias b_2<T> = ktx.assets.ManagedAsset<T>
