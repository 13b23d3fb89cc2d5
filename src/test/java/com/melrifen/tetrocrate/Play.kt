/*
 * Drives the real launcher activity under Robolectric as a player would, for the end-to-end tests.
 * launch keeps the controller and runs 16 ms looper frames until libGDX has an input processor;
 * play stores the settings first and then closes the menu. Touches go to the input processor at
 * points on the piece plane, projected by the game's camera, while clicks go to the stage at an
 * actor's middle. The finder helpers walk the stage tree and must match exactly one shown actor.
 */
package com.melrifen.tetrocrate

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import analytics.GameApp
import app.screens.GameScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the game through AndroidLauncher as a player would: frames, touches and keys. */
object Play {
    /**
     * Set by launch; activity, relaunch and everything that reaches the game need a launch first.
     */
    lateinit var controller: ActivityController<AndroidLauncher>
    val activity: AndroidLauncher get() = controller.get()
    val hub: GameApp get() = GameApp.instance
    /**
     * The cast fails when the current screen is not a GameScreen.
     */
    val game: GameScreen get() = hub.screen as GameScreen

    /** Starts the launcher and runs frames until the game has loaded. */
    fun launch(intent: Intent? = null): AndroidLauncher {
        controller = Robolectric.buildActivity(AndroidLauncher::class.java, intent).setup()
        var frames = 0
        // A set input processor marks the game as loaded. Each pass runs a frame and sleeps 1 ms,
        // and the loop fails after 3000 passes.
        while (Gdx.input.inputProcessor == null) {
            check(++frames < 3000) { "the game did not load" }
            frames(1)
            Thread.sleep(1)
        }
        frames(2)
        return activity
    }

    /** Stores the game's settings ("app" preferences) before a launch. */
    fun settings(vararg values: Pair<String, Any>) {
        val editor = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
        // Any value that is not a Boolean, Int, Long or Float is stored as its toString text;
        // commit writes before the launch reads.
        for ((key, value) in values) when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.commit()
    }

    /** A returning player's launch into [mode], with the pause menu closed. */
    fun play(mode: String, vararg values: Pair<String, Any>): GameScreen {
        // Launch count 1 skips the first-start tutorial, and the theme is fixed. The caller's
        // values come after these, so a repeated key such as theme takes the caller's value.
        settings("launch" to 1L, "game" to mode, "theme" to "tetrocrate", *values)
        launch()
        // A returning start opens with the pause menu up; Escape closes it, and 30 frames let it
        // go.
        key(com.badlogic.gdx.Input.Keys.ESCAPE)
        frames(30)
        return game
    }

    /** Sets the board from rows drawn top first: '.' is empty, a letter is a shape's colour. */
    fun board(vararg rows: String) {
        val board = game.board
        rows.forEachIndexed { r, row ->
            row.forEachIndexed { c, ch -> board.cells[(board.rows - 1 - r) * board.cols + c].index = if (ch == '.') -1 else ch - 'A' }
        }
        board.updateCellPositions()
    }

    /** No two free cells touch: no piece of two cells or more fits. */
    fun checkerboard() = board(*Array(10) { r -> (0 until 10).joinToString("") { c -> if ((r + c) % 2 == 0) "A" else "." } })

    /** Plays the game to its end with [points]: neither piece fits, and the player touches the board. */
    fun endGame(points: Long = game.score.score) {
        checkerboard()
        piece(game.shape, 1, 0f, 0f)
        game.nextShape.setShapeIndex(2)
        game.score.setScore(points)
        // (3.5, 3.5) is the middle of row 8, column 8, a free cell away from the piece.
        tap(3.5f, 3.5f)
        // Three seconds are 187 frames, time for the game-over to play out.
        seconds(3f)
    }

    /** Gives [piece] a shape and a place on the board, at rest. */
    fun piece(piece: app.game.Piece, shape: Int, x: Float, y: Float, angle: Float = 0f) {
        piece.setShapeIndex(shape).withAngle(angle).withScale(1f)
        piece.position.set(x, y, 1f)
        // A target equal to the position leaves the piece nothing to move toward.
        piece.target.set(piece.position)
    }

    /** The centre of a block of [piece] on the piece plane. */
    fun blockOf(piece: app.game.Piece, block: Int = 0): Pair<Float, Float> {
        val cell = piece.rotatedShape[block]
        // The 0.5 moves from a cell's corner to its middle: at (3, -5), the block at offset (-1,
        // 0) is at (2.5, -4.5).
        return piece.position.x + 0.5f + cell.x * piece.scale to piece.position.y + 0.5f + cell.y * piece.scale
    }

    /** A quick tap at a point of the piece plane. */
    fun tap(x: Float, y: Float) {
        touchDown(x, y)
        frames(1)
        touchUp(x, y)
        frames(1)
    }

    /** A slow drag from one point of the piece plane to another, released there. */
    fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float, steps: Int = 10) {
        touchDown(fromX, fromY)
        for (i in 1..steps) {
            frames(2)
            // Point i lies i/steps of the way along, and reaches the target at i = steps.
            touchDrag(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps)
        }
        frames(2)
        touchUp(toX, toY)
        frames(1)
    }

    /** A click on [actor] of the game stage, at its middle. */
    fun click(actor: com.badlogic.gdx.scenes.scene2d.Actor) {
        val stage = game.inputProcessor
        // The actor's middle goes to stage and then to screen coordinates, and is sent to the
        // stage itself rather than through Gdx.input.
        val point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(com.badlogic.gdx.math.Vector2(actor.width / 2, actor.height / 2)))
        stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0)
        frames(1)
        stage.touchUp(point.x.toInt(), point.y.toInt(), 0, 0)
        frames(1)
    }

    /** Every actor on the game stage. */
    fun actors(group: com.badlogic.gdx.scenes.scene2d.Group = game.inputProcessor.root): List<com.badlogic.gdx.scenes.scene2d.Actor> =
        group.children.toList() + group.children.filterIsInstance<com.badlogic.gdx.scenes.scene2d.Group>().flatMap { actors(it) }

    /** Whether [actor] and all its parents are visible. */
    fun shown(actor: com.badlogic.gdx.scenes.scene2d.Actor): Boolean = actor.isVisible && (actor.parent?.let { shown(it) } ?: true)

    /** The visible label with [text]. */
    fun label(text: String) = actors().single { it is com.badlogic.gdx.scenes.scene2d.ui.Label && it.text.toString() == text && shown(it) }

    /** The visible image that shows the skin's drawable [name]. */
    fun image(name: String) = actors().single {
        it is com.badlogic.gdx.scenes.scene2d.ui.Image && it.drawable === assets.Assets.skin.getDrawable(name) && shown(it)
    }

    /** The visible image button of the skin's style [name]. */
    fun button(name: String) = actors().single {
        it is com.badlogic.gdx.scenes.scene2d.ui.ImageButton && shown(it) &&
            it.style === assets.Assets.skin.get(name, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle::class.java)
    } as com.badlogic.gdx.scenes.scene2d.ui.ImageButton

    /** Closes the activity as Android would, and starts the launcher again. */
    fun relaunch(intent: Intent? = null): AndroidLauncher {
        controller.pause().stop().destroy()
        return launch(intent)
    }

    /** A key pressed and released on the device. */
    fun key(code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        frames(1)
    }

    /** Runs n frames of 16 ms. */
    fun frames(n: Int = 1) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /**
     * Truncated: 1 s is 62 frames, or 992 ms.
     */
    fun seconds(s: Float) = frames((s * 1000 / 16).toInt())

    /** The screen point of a point on the piece plane (z 1) of the board. */
    fun screenOf(x: Float, y: Float): Vector3 {
        val v = game.camera.project(Vector3(x, y, 1f))
        // project gives y from the bottom, while touch events count y from the top.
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
        // Board rows print top first, the reverse of board(), with -1 shown as '.'.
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
