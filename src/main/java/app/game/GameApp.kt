/*
 * Acts as the libGDX application listener. The constructor hands the platform, games-service and
 * analytics objects to App's static fields. create prepares preferences, the SpriteBatch, tween
 * accessors, serializers and theme, then shows the loading screen. loadApp restores or creates the
 * App state, gives it the same batch and makes it the current screen. After that, render clears to
 * the theme color and forwards the frame time to the current screen, and pause saves the App
 * state.
 */
package app.game

import tween.accessors.ColorAccessor
import tween.accessors.ShapeAccessor
import analytics.Analytics
import analytics.GameApp as App
import analytics.GamesService
import analytics.PromoManager
import analytics.SaveStore
import aurelienribon.tweenengine.Tween
import com.melrifen.tetrocrate.Settings
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.TimeUtils.nanoTime
import com.badlogic.gdx.utils.TimeUtils.timeSinceNanos
import ktx.scene2d.Scene2DSkin
import app.screens.BaseScreen
import app.screens.LoadingScreen
import app.ui.AppSkin
import java.util.Locale
import kotlin.math.roundToLong

class GameApp(platform: PromoManager, gameServices: GamesService, analytics: Analytics) : ApplicationListener {

    companion object {
        /**
         * Kept in the companion, so every instance shares the flag; F toggles it in debug builds,
         * and it gates the debug overlay in render.
         */
        private var showDebug = true
    }

    private val tag = "Launcher"

    lateinit var batch: SpriteBatch
    /**
     * Game state that loadApp restores or creates and pause writes back; it is null until loadApp
     * runs.
     */
    private var app: App? = null

    lateinit var loadingScreen: LoadingScreen
    private var screen: BaseScreen? = null

    private var backgroundFx: DebugOverlay? = null
    private var store: SaveStore = SaveStore()

    private var savedWidth = 0
    private var savedHeight = 0
    private var fullscreen = false

    private var startTime: Long = nanoTime()
    private val stateKey = "app.state"

    init {
        App.platform = platform
        App.gameServices = gameServices
        App.analytics = analytics
    }

    override fun resume() {
        screen?.deactivate()
    }

    override fun pause() {
        // Save time is reported in whole milliseconds: 2,500,000 ns gives 2.5, rounded up to 3.
        val startTime = nanoTime()
        store.save(app, stateKey, App.platform.getPlatformId())
        App.analytics.trackTiming("Initialization", "App", "Save", (timeSinceNanos(startTime) / 1000000f).roundToLong())
    }

    override fun resize(width: Int, height: Int) {
        // Updating the viewport with centering changes its camera, so the batch projection is
        // refreshed from it before the screen gets the new size.
        App.viewport.update(width, height, true)
        batch.projectionMatrix = App.viewport.camera.combined
        screen?.onResize(width, height)
    }

    override fun create() {
        Gdx.app.logLevel = if (App.platform.isDebug()) Application.LOG_DEBUG else Application.LOG_NONE
        App.platform.detectCountry()

        Locale.setDefault(Locale("US"))
        App.preferences = Settings()

        // 1st launch
        if (Gdx.app.type == Application.ApplicationType.Android && App.preferences.launch == 0L) {
            // Runs only on Android while no launch has been counted. It may copy an old launch
            // count into preferences, which is why it must precede the first-launch theme default
            // below.
            SettingsLoader.loadPreferences()
        }
        // Migrate legacy game statistics stored as preferences
        if (Gdx.app.type == Application.ApplicationType.iOS) {
            SettingsLoader.migrateLegacyStats()
        }

        App.platform.setFullscreen(App.preferences.fullscreen)
        // Back key events are delivered to the app instead of being handled by the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true)

        batch = SpriteBatch()
        batch.projectionMatrix = App.viewport.camera.combined

        // Register tween accessors
        Tween.registerAccessor(Piece::class.java, ShapeAccessor())
        // Accessors must be registered before any tween targets a Piece or FloatingText.
        Tween.registerAccessor(FloatingTextManager.FloatingText::class.java, ColorAccessor())

        JsonHelper.registerSerializers()

        // Use default theme on first launch
        App.preferences.theme = if (App.preferences.launch > 0) App.preferences.theme else "tetrocrate"

        Theme.loadTheme(App.preferences.theme)

        // Init and show Logo & Loading
        loadingScreen = LoadingScreen(this@GameApp)
        setScreen(loadingScreen)
    }

    override fun render() {
        // Clear background
        Gdx.gl.apply {
            glClearColor(
                Theme.color.cubeColor.r,
                Theme.color.cubeColor.g,
                Theme.color.cubeColor.b,
                1f
            )
            glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
        }
        val gameStart = nanoTime()
        // App update
        screen?.onUpdate(Gdx.graphics.deltaTime)
        if (showDebug) backgroundFx?.apply {
            timeSinceNanos(gameStart)
        }

        // Debug keys
        if (App.platform.isDebug()) when {
            // Only the first matching branch runs each frame; F flips the debug flag.
            Gdx.input.isKeyJustPressed(Input.Keys.F) -> showDebug = !showDebug
            Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) && Gdx.input.isKeyJustPressed(Input.Keys.ENTER) -> {
                // The window size is saved before entering fullscreen, so the next Alt+Enter
                // restores it.
                if (!fullscreen) {
                    savedWidth = Gdx.graphics.width
                    savedHeight = Gdx.graphics.height
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.displayMode)
                    fullscreen = true
                } else {
                    Gdx.graphics.setWindowedMode(savedWidth, savedHeight)
                    fullscreen = false
                }
            }
            Gdx.input.isKeyJustPressed(Input.Keys.D) -> {
                // Switch between portrait and landscape resolutions
                if (Gdx.graphics.width > Gdx.graphics.height)
                    // A 1920x1080 window is wider than tall, so D switches it to 1080x1920; any
                    // other window shape switches to 2560x1440.
                    Gdx.graphics.setWindowedMode(1080, 1920)
                else
                    Gdx.graphics.setWindowedMode(2560, 1440)
            }
        }
    }

    override fun dispose() {
        batch.dispose()
        SharedResources.release()
        App.assets.dispose()
        screen?.dispose()
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    /**
     * Sets the default scene2d skin, then restores or builds the App state and points it at this
     * batch. It counts a launch, makes the App the current screen and reports total startup time.
     */
    fun loadApp() {
        // Set default game skin
        Scene2DSkin.defaultSkin = AppSkin().skin

        try {
            val loadTime = nanoTime()
            // A thrown error leaves app null, and so does a null result, because the cast to a
            // non-null type throws; either way a fresh state is built below.
            app = store.load(stateKey, App.platform.getPlatformId()) as App
            App.analytics.trackTiming("Initialization", "App", "Load", (timeSinceNanos(loadTime) / 1000000f).roundToLong())
        }
        catch (e: Exception) {
            // A fresh state is created below
        }

        if (app == null) {
            app = App().init()
        }

        // Load application theme
        Theme.loadTheme(App.preferences.theme)
        // Use common batch
        app?.batch = batch
        // Load game
        App.preferences.launch++
        setScreen(app!!)

        // Measured from startTime, so it spans from construction, or from the value given to
        // setStartTime, until the App screen is set.
        App.analytics.trackTiming("Initialization", "Activity", "Load", (timeSinceNanos(startTime) / 1000000f).roundToLong())

        if (App.platform.isDebug()) {
            backgroundFx = DebugOverlay(batch)
        }
    }

    fun setScreen(newScreen: BaseScreen) {
        // Hooks run in a fixed order: activate and onShow on the previous screen, then onHide,
        // onResize with the current window size, and deactivate on the new one.
        screen?.activate()

        screen?.onShow()

        screen = newScreen

        newScreen.onHide()

        screen?.onResize(Gdx.graphics.width, Gdx.graphics.height)

        screen?.deactivate()
    }

    fun getApp(): App? = app
}
