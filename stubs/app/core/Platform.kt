// Stand-in: the Gdx-like entry point under the name app.core.Platform (see platform.Platform).
package app.core

typealias Platform = platform.Platform
