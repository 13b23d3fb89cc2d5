// Stand-in for libGDX's AssetDescriptor (minified as r0.a_2); a = fileName, b = type (minified).
package r0

typealias a_2<T> = com.badlogic.gdx.assets.AssetDescriptor<T>
