/*
 * Scene2d overlays for the tutorial: three images taken from skin drawables, and a Bubble table
 * that holds a step's text. None of them takes touches, so input reaches the game beneath.
 * Bubble.show sets the text, packs the table to it, adds it to the game's stage and positions it,
 * with the position given as an offset from the stage's centre.
 */
package overlay

import app.screens.GameScreen
import assets.Assets
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align

// The tutorial's overlays on the game stage.

/** A ring that pulses where the scripted piece should go. */
class Dimmer : Image(Assets.skin.getDrawable("dimmer")) {
    init {
        touchable = Touchable.disabled
    }

    fun withSize(size: Float): Dimmer {
        setSize(size, size)
        setOrigin(Align.center)
        return this
    }
}

/** Marks the cells where the scripted piece goes. */
class Highlight : Image(Assets.skin.getDrawable("hand")) {
    init {
        touchable = Touchable.disabled
    }
}

/** Points at the piece to play. */
class Arrow : Image(Assets.skin.getDrawable("arrow")) {
    init {
        touchable = Touchable.disabled
    }
}

/** The text of a tutorial step, at a place given from the middle of the stage. */
class Bubble : Table(Assets.skin) {
    private val label = Label("", Assets.skin, "tutorial-label")

    init {
        background = Assets.skin.getDrawable("bubble")
        touchable = Touchable.disabled
        add(label).pad(24f)
    }

    /** Shows [text] at (x, y); a new text with an animation other than 0 fades in. */
    fun show(game: GameScreen, x: Float, y: Float, text: String, animation: Int) {
        // Compared before setText, so showing the same text again never restarts the fade.
        val changed = label.text.toString() != text
        label.setText(text)
        refreshLayout()
        game.inputProcessor.addActor(this)
        placeAt(game, x, y)
        if (changed && animation != 0) {
            // Earlier actions are dropped and alpha is set to 0, so the 0.4 s fade always starts
            // from invisible.
            clearActions()
            color.a = 0f
            addAction(Actions.fadeIn(0.4f))
        }
    }

    fun placeAt(game: GameScreen, x: Float, y: Float) {
        val stage = game.inputProcessor
        // Align.center puts the table's middle at the point: on a 480 by 800 stage, x 0 and y 100
        // centre it at (240, 500).
        setPosition(stage.width / 2f + x, stage.height / 2f + y, Align.center)
    }

    fun refreshLayout() = pack()

    fun dismiss() = remove()
}
