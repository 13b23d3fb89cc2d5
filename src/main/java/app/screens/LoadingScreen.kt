/*
 * Creates the asset loader when onHide runs, and on each update polls it; once loading finishes,
 * the application loads the game.
 */
package app.screens

import analytics.GameApp
import app.game.GameAssets

/**
 * Shown while the game's assets load; then the application loads or restores the game.
 */
class LoadingScreen(private val application: app.game.GameApp) : BaseScreen() {
    override val screenName: String get() = "loading"

    override fun onHide() {
        GameApp.assets = GameAssets()
    }

    override fun onUpdate(delta: Float) {
        if (GameApp.assets.update()) application.loadApp()
    }
}
