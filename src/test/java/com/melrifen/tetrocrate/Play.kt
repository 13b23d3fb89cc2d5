package com.melrifen.tetrocrate

import android.content.Intent
import android.os.Looper
import analytics.GameApp
import app.screens.GameScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the game through AndroidLauncher as a player would: frames, touches and keys. */
object Play {
    lateinit var controller: ActivityController<AndroidLauncher>
    val activity: AndroidLauncher get() = controller.get()
    val hub: GameApp get() = GameApp.instance
    val game: GameScreen get() = hub.screen as GameScreen

    /** Starts the launcher and runs frames until the game has loaded. */
    fun launch(intent: Intent? = null): AndroidLauncher {
        controller = Robolectric.buildActivity(AndroidLauncher::class.java, intent).setup()
        var frames = 0
        while (Gdx.input.inputProcessor == null) {
            check(++frames < 3000) { "the game did not load" }
            frames(1)
            Thread.sleep(1)
        }
        frames(2)
        return activity
    }

    /** Runs n frames of 16 ms. */
    fun frames(n: Int = 1) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    fun seconds(s: Float) = frames((s * 1000 / 16).toInt())

    /** The screen point of a point on the piece plane (z 1) of the board. */
    fun screenOf(x: Float, y: Float): Vector3 {
        val v = game.camera.project(Vector3(x, y, 1f))
        v.y = Gdx.graphics.height - v.y
        return v
    }

    fun touchDown(x: Float, y: Float) = screenOf(x, y).let { Gdx.input.inputProcessor.touchDown(it.x.toInt(), it.y.toInt(), 0, 0) }
    fun touchDrag(x: Float, y: Float) = screenOf(x, y).let { Gdx.input.inputProcessor.touchDragged(it.x.toInt(), it.y.toInt(), 0) }
    fun touchUp(x: Float, y: Float) = screenOf(x, y).let { Gdx.input.inputProcessor.touchUp(it.x.toInt(), it.y.toInt(), 0, 0) }

    /** What the screen holds: mode, state, board rows from the top, pieces and score. */
    fun describe(): String {
        val game = game
        val board = game.board
        val rows = (board.rows - 1 downTo 0).joinToString("\n") { y ->
            (0 until board.cols).joinToString("") { x -> board.cells[y * board.cols + x].index.let { if (it < 0) "." else "${'A' + it}" } }
        }
        fun piece(name: String, p: app.game.Piece) =
            "$name: shape ${p.shapeIndex}, angle ${p.angle}, at (${p.position.x}, ${p.position.y}, ${p.position.z}), scale ${p.scale}"
        return "screen: ${game.screenName}, state: ${game.currentState.javaClass.simpleName}" +
            (game.tutorial?.let { ", tutorial step: ${it.currentStep?.text?.replace('\n', ' ')}" } ?: "") +
            "\n$rows\n${piece("current", game.shape)}\n${piece("next", game.nextShape)}\nscore: ${game.score.score}, best: ${game.score.bonus}"
    }
}
