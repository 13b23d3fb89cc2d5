/*
 * Called from GameApp.create: loadPreferences runs on an Android launch with no recorded launch,
 * and migrateLegacyStats runs on iOS. Missing old keys fall back to defaults that leave sound,
 * vibration and fullscreen on, game services off, and scores at 0.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.Gdx

/**
 * Copies settings and stats from older preference stores into GameApp.preferences, then empties those
 * stores.
 */
object SettingsLoader {

    // Load preferences on 1st launch
    fun loadPreferences() {
        val preferences   = Gdx.app.getPreferences("${GameApp.platform.packageName()}_preferences")
        val gameStats     = Gdx.app.getPreferences("GameStats")

        GameApp.preferences.apply {
            sound = preferences.getBoolean("Sound", true)
            vibrate = preferences.getBoolean("Vibration", true)
            fullscreen = preferences.getBoolean("FullScreen", true)
            gameservices = preferences.getBoolean("GoogleConnectOnStart", false)
        }

        // Stats
        GameApp.preferences.apply {
            // Old integer values are widened to Long for the new store.
            setBestScore("revolver",  gameStats.getInteger("Revolverbest", 0).toLong())
            setBestScore("challenge", gameStats.getInteger("best", 0).toLong())
            launch = gameStats.getInteger("launchCount", 0).toLong()
        }

        // Flushing persists the cleared stores, so a later call reads only defaults.
        preferences.clear()
        preferences.flush()

        gameStats.clear()
        gameStats.flush()
    }

    // Migrate best scores saved in the old game modes' preferences
    fun migrateLegacyStats() {
        Gdx.app.getPreferences("revolver").also {
            // A revolver best is copied only when the old store has one and no new best exists,
            // and only then is that store cleared.
            if (it.contains("best") && GameApp.preferences.getBestScore("revolver") == 0L) {
                GameApp.preferences.setBestScore("revolver", it.getLong("best", 0L))
                it.clear()
                it.flush()
            }
        }

        Gdx.app.getPreferences("challenge").also {
            if (it.contains("best") && GameApp.preferences.getBestScore("challenge") == 0L) {
                GameApp.preferences.setBestScore("challenge", it.getLong("best", 0L))
            }
            // The challenge store is cleared and flushed whether or not a score was copied.
            it.clear()
            it.flush()
        }
    }
}
