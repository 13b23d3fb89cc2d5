package app.game

/**
 * What the game shares between its screens and lets go of when the application is disposed.
 */
object SharedResources {
    /** Drops the sound handles, so that nothing plays once the assets are gone. */
    fun release() = SoundEffect.clearSounds()
}
