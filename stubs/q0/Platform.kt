// Stand-in: the Gdx-like entry point under the name q0.Platform (see platform.Platform).
package q0

typealias Platform = platform.Platform
