// Stand-in: the Gdx-like entry point under the name app.platform.Platform (see platform.Platform).
package app.platform

typealias Platform = platform.Platform
