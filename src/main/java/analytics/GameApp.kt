/*
 * Hosts the game's two mode screens, revolver and challenge, inside one screen that draws a shared
 * background each frame and passes update, resize and lifecycle calls to whichever screen is
 * current. init() must run before the first frame: it builds both modes, picks the starting one
 * from the saved settings and sets the rating time once. setScreen switches the current screen,
 * can climb its parent chain and reports the new screen's name to analytics. Shared services and
 * settings live in the companion object as lateinit fields that must be set before use.
 */
package analytics

import app.game.GameAssets
import app.screens.BaseScreen
import app.screens.ChallengeScreen
import app.screens.RevolverScreen
import app.ui.TableRelayouter
import com.melrifen.tetrocrate.Settings
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.Gdx

class GameApp : BaseScreen() {
    public var screen: BaseScreen? = null
        private set

    override fun onShow() {

    }

    override val screenName: String
        get() = ""

    override fun onUpdate(delta: Float) {
        // A link names the mode to open.
        Companion.screenName?.let { name ->
            Companion.screenName = null
            // screenName is cleared before the lookup, so a name is acted on only once, even when
            // no mode matches it.
            listOf(gameRevolver, gameChallenge).find { it.screenName == name }?.let { setScreen(it) }
        }

        // The background is drawn before the current screen gets its update.
        renderer.draw(batch, viewport.worldWidth, viewport.worldHeight, delta)

        screen?.onUpdate(delta)
    }

    override fun onResize(width: Int, height: Int) {
        if (batch != null && batch != null) {
            batch!!.setProjectionMatrix(viewport.camera.combined)
        }

        screen?.onResize(width, height)
        TableRelayouter.relayoutTables()
    }

    override fun deactivate() {
        screen?.deactivate()
    }

    override fun onHide() {
        // A restored hub shows its restored screen.
        screen?.onHide()
    }

    override fun activate() {
        screen?.activate()
    }

    override fun dispose() {
        screen?.onShow()

        gameRevolver.dispose()
        gameChallenge.dispose()
        super.dispose()
    }

    fun setScreen(newScreen: BaseScreen?, level: Int = 0) {
        // Choosing the current screen again does nothing, so no lifecycle calls or analytics event
        // are repeated.
        if (newScreen == screen) {
            return
        }

        screen?.activate()
        screen?.onShow()

        val parent = screen
        screen = newScreen

        // Climbs parentScreen level minus one times: level 3 climbs two steps, while level 0 or 1
        // keeps newScreen. The !! throws if the chain ends early.
        for (i in 1 until level) {
            screen = screen!!.parentScreen
        }
        screen?.onHide()
        screen?.onResize(Gdx.graphics.width, Gdx.graphics.height)
        TableRelayouter.relayoutTables()
        screen?.deactivate()

        // Only a plain switch (level 0) records the previous screen as the new one's parent, so a
        // climb leaves the chain it walked unchanged.
        if (level == 0) {
            screen?.parentScreen = parent
        }

        // A null screen is reported as unknown.
        analytics.setScreenName(screen?.screenName ?: "unknown")
    }

    fun init(): GameApp {
        gameRevolver = RevolverScreen(10, 10)
        gameChallenge = ChallengeScreen(10, 10)

        // A positive launch starts the mode named by game. Otherwise the revolver tutorial
        // starts.
        if (preferences.launch > 0) {
            val startScreen = when {
                preferences.game == "challenge" -> gameChallenge
                else -> gameRevolver
            }
            setScreen(startScreen)
            startScreen.hud.refresh(true, true, true)
        } else {
            setScreen(gameRevolver.beginTutorial())
        }

        if (preferences.rateShowTime == 0L) {
            // Sets the stored time back 30 days (2,592,000,000 ms) when launch is positive, or
            // back 20 days otherwise. This happens only while no time has been stored.
            preferences.rateShowTime = TimeUtils.millis() - (if (preferences.launch > 0) 30L else 20L) * 1000 * 60 * 60 * 24
        }

        return this
    }

    companion object {
        lateinit var instance: GameApp
        /** Opens the mode of that name, now or once the game has loaded. */
        var screenName: String? = null
        lateinit var assets: GameAssets
        lateinit var preferences: Settings
        lateinit var platform: PromoManager
        lateinit var gameServices: GamesService
        lateinit var analytics: Analytics

        val viewport: BreakpointViewport = BreakpointViewport()
    }

    fun onTutorialStart() = analytics.startSession()

    fun onTutorialEnd() = analytics.stopSession()

    lateinit var gameRevolver: RevolverScreen
    lateinit var gameChallenge: ChallengeScreen

    @Transient
    var batch: SpriteBatch? = null

    @Transient
    val renderer = BackgroundRenderer()

    init {
        // Each new GameApp replaces instance, so instance refers to the most recently built one.
        instance = this
    }
}
