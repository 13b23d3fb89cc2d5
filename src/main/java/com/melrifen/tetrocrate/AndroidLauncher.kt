/*
 * Android activity that hosts the libGDX game inside a vertical LinearLayout. onCreate builds the
 * game view, game services, analytics and GameApp, then starts the ad consent flow. Only when that
 * flow calls back does initialize create the AdsManager and attach it to the same layout.
 * onNewIntent stores each new intent so that onResume can read a deep link from it into
 * App.screenName. onResume also retries game-services sign-in every time.
 */
package com.melrifen.tetrocrate

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import analytics.GameApp as App
import app.game.AdConsent
import app.game.AdsManager
import app.game.AndroidPlatformServices
import app.game.FirebaseTracker
import app.game.GameApp
import app.game.GooglePlayGames
import app.screens.RevolverScreen
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import java.util.concurrent.atomic.AtomicBoolean
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application

class AndroidLauncher : AndroidApplication() {
    private val adConsent = AdConsent()
    /**
     * Guards initialize so the ad setup runs at most once, even if the consent callback fires more
     * than once.
     */
    private var started = AtomicBoolean(false)
    lateinit var layout: LinearLayout
    /**
     * Assigned only in initialize, after consent; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ads: AdsManager
    lateinit var gameServices: GooglePlayGames
    lateinit var analytics: FirebaseTracker
    private var game: GameApp? = null

    private fun initAfterReady(launcher: AndroidLauncher) {
        launcher.initialize()
    }

    fun initialize() {
        // getAndSet returns the old value, so only the first caller sees false and goes on.
        if (started.getAndSet(true)) return
        ads = AdsManager(this)
        ads.attachTo(layout)
        ads.requestAd(true)
    }

    fun showPrivacyOptions() {
        this.adConsent.showPrivacyOptions(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to gameServices; super is not called.
        this.gameServices.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val startTime = System.nanoTime()
        val r = this.resources
        // When the resource flag is set, the screen is held in portrait, flipping between portrait
        // and reverse portrait by the sensor.
        if (r.getBoolean(R.bool.lock_orientation)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Asks for 8 bits per channel, including alpha.
        val config = AndroidApplicationConfiguration().apply {
            this.r = 8
            g = 8
            b = 8
            a = 8
        }
        gameServices = GooglePlayGames(this)
        analytics = FirebaseTracker(this)
        val game = GameApp(AndroidPlatformServices(this), gameServices, analytics)
        this.game = game
        val gameView = this.initializeForView(game, config)
        // The time is taken at the top of onCreate, so it includes all the setup work above.
        game.setStartTime(startTime)
        // Height 0 with weight 1 makes the game view take all vertical space the layout's other
        // children leave free.
        layout.addView(gameView, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply {
            weight = 1.0f
        })
        setContentView(layout)
        // Ads are not created here; they wait for the consent flow to call initialize.
        adConsent.requestConsent(this) { initAfterReady(this) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            val screen = game?.getApp()?.screen
            // The rotation id matching getFullscreenId is the value rotationVolumeKeys returns. In
            // that mode, on a RevolverScreen with the hud inactive, the volume key is consumed and
            // the system volume does not change.
            if (screen is RevolverScreen && App.preferences.rotation == Settings.getFullscreenId() &&
                    !screen.hud.isActive()) {
                return true
            }
        }
        // Otherwise the result is whatever the default key handling returns.
        return if (super.onKeyDown(keyCode, event)) {
            true
        } else {
            false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent would still return the launch intent and onResume would miss the
        // new link.
        setIntent(intent)
    }

    override fun onResume() {
        val intent = this.intent
        if (intent != null) {
            try {
                val data = intent.data
                if (data != null) {
                    // Link parts are only read when the log level allows it
                    if (Gdx.app.logLevel >= Application.LOG_INFO) {
                        data.path
                        data.lastPathSegment
                    }
                    if ("tetrocrate" == data.scheme) {
                        App.screenName = data.host
                    }
                    else {
                        App.screenName = data.lastPathSegment?.lowercase()
                    }
                }
                // Clearing the intent means the same link is not applied again on the next resume.
                // If an exception is thrown before this line, the intent stays and is read again.
                this.intent = null
            }
            catch (ignored: Exception) {
            }
        }
        // Runs on every resume, before super.onResume.
        gameServices.retrySignIn()
        super.onResume()
    }
}
