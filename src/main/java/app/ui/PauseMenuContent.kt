/*
 * Builds a pause and settings screen as a tree of scene2d tables: an app info header, a grid of
 * toggle buttons, three rows that cycle through options for rotation, animation and speed, and a
 * back button. During construction each control gets a private click listener that writes straight
 * to GameApp.preferences. Each control that shows a preference also registers a closure in
 * refreshActions that reads that preference back into the widget. The root table starts hidden and
 * its option labels start empty, so the owner must show it and should call refreshAll first so the
 * widgets match the stored settings.
 */
package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Array
import ktx.scene2d.KButton
import ktx.scene2d.KContainer
import ktx.scene2d.KImageButton
import ktx.scene2d.KTableWidget
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d
import app.game.SoundEffect
import app.game.Theme
import app.game.openLink
import analytics.GameApp
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Align

/**
 * pauseDialog is reached from the listeners: the theme listener uses it to refresh the game
 * content, and the back listener uses it to hide the dialog.
 */
class PauseMenuContent(
    val pauseDialog: MenuScreen,
) {

    /**
     * Holds one closure per preference-backed control, added during init in build order; nothing
     * removes entries, and each closure captures its own widget.
     */
    private val refreshActions = mutableListOf<() -> Unit>()

    /**
     * Assigned only at the end of init; this is the outer full-screen table that holds every other
     * widget.
     */
    val root: KTableWidget

    /**
     * Runs every closure in registration order. Setting isChecked on a libGDX button fires a
     * change event, not a click, so the ClickListeners below do not run and a refresh never writes
     * preferences back.
     */
    fun refreshAll() = refreshActions.forEach { it() }

    init {
        val skin = Scene2DSkin.defaultSkin

        val table = KTableWidget(skin)
        scene2d.storeActor(table)
        // Kept hidden until the owning dialog makes it visible.
        table.isVisible = false
        table.setFillParent(true)
        table.row().expand(1, 1)

        // App info table
        val appInfoTable = KTableWidget(skin)
        table.storeActor(appInfoTable)
        appInfoTable.pad(32f)
        // The app name spans two columns so it sits over both the version label and the link on
        // the next row.
        appInfoTable.row().colspan(2)
        val appNameLabel = Label(GameApp.platform.appName(), skin, "default")
        appInfoTable.storeActor(appNameLabel)
        appNameLabel.withFontScale(0.6f)
        appInfoTable.row().padLeft(8f)
        val versionLabel = Label("version ${GameApp.platform.getVersion()}, © 2012 - 2025", skin, "default")
        appInfoTable.storeActor(versionLabel)
        versionLabel.withTextColor(Color.LIGHT_GRAY).withFontScale(0.33f)
        val linkLabel = Label("studio.example", skin, "default")
        appInfoTable.storeActor(linkLabel)
        // Enabled so the link label receives the clicks handled by LinkClickListener.
        linkLabel.touchable = Touchable.enabled
        linkLabel.addListener(LinkClickListener(linkLabel))
        linkLabel.withTextColor(Color.CYAN).withFontScale(0.33f)

        // Settings table
        table.row()
        val settingsTable = KTableWidget(skin)
        table.storeActor(settingsTable)
        settingsTable.pad(32f)
        settingsTable.touchable = Touchable.enabled

        val buttonTable = KTableWidget(skin)
        // The cell is 560 wide; with 140-unit buttons, a row of three takes 420 of that.
        settingsTable.storeActor(buttonTable).width(560f)
        // Every button cell in this grid is 140 by 140 and the button stretches to fill it.
        buttonTable.defaults().size(140f).fill()

        val soundButton = KImageButton(skin, "sound")
        buttonTable.storeActor(soundButton)
        refreshActions.add {
            soundButton.isChecked = GameApp.preferences.sound
        }
        soundButton.addListener(SoundToggleListener(soundButton))

        val vibrateButton = KImageButton(skin, "vibrate")
        buttonTable.storeActor(vibrateButton)
        refreshActions.add {
            vibrateButton.isChecked = GameApp.preferences.vibrate
        }
        vibrateButton.addListener(VibrateToggleListener(vibrateButton))

        val undoButton = KImageButton(skin, "undo-icon")
        buttonTable.storeActor(undoButton)
        undoButton.row()
        // row() on the button puts the label under the undo icon inside the same button.
        val undoLabel = Label("UNDO", skin, "default").also { undoButton.storeActor(it) }.withFontScale(0.42f)
        refreshActions.add {
            // Undo counts as on for any positive undoTime; the click listener only ever stores 3
            // or 0.
            undoButton.isChecked = GameApp.preferences.undoTime > 0f
            // The label is dimmed to 0.4 alpha whenever the button is not checked, matching the click listener.
            undoLabel.color.a = if (undoButton.isChecked) 1f else 0.4f
        }
        undoButton.addListener(UndoClickListener(undoButton, undoLabel))

        buttonTable.row()

        val styleButton = KButton(skin, "default")
        buttonTable.storeActor(styleButton)
        styleButton.storeActor(Image(skin.getDrawable("theme")))
        // Receives this instance so the listener can reach pauseDialog and refresh the game after
        // a theme change.
        styleButton.addListener(ThemeCycleListener(styleButton, Theme.getThemes(), this))

        val gameServicesButton = KImageButton(skin, "game-services")
        buttonTable.storeActor(gameServicesButton)
        refreshActions.add {
            // The checked state mirrors whether game services report isSupported, not a stored
            // preference.
            gameServicesButton.isChecked = GameApp.gameServices.isSupported
        }
        gameServicesButton.addListener(GameServicesClickListener(gameServicesButton))

        // The personal data button is added only when the platform reports isAvailable; otherwise
        // the second row holds just two buttons.
        if (GameApp.platform.isAvailable) {
            val personalDataButton = KButton(skin, "default")
            buttonTable.storeActor(personalDataButton)
            personalDataButton.storeActor(Image(skin.getDrawable("personal-data")))
            personalDataButton.addListener(PersonalDataClickListener(personalDataButton))
        }

        settingsTable.row().expandY().pad(16f).width(440f)
        val settingsGroupTable = KTableWidget(skin)
        settingsTable.storeActor(settingsGroupTable)
        // Each setting row is 100 high, and every cell fills its space.
        settingsGroupTable.defaults().height(100f).fill()

        val rotationTitleLabel = Label("Rotation", skin, "default")
        settingsGroupTable.storeActor(rotationTitleLabel).left()
        rotationTitleLabel.withTextColor(Color.LIGHT_GRAY).withFontScale(0.5f)

        val rotationModeButton = KButton(skin, "default")
        // The cell is kept so its padding and alignment can be set after the button's contents are
        // added.
        val rotationModeCell = settingsGroupTable.storeActor(rotationModeButton)
        // The position of each entry is the saved rotation, so reordering this list changes
        // what existing saved settings show and mean.
        val rotationModeArray = Array(
            arrayOf(
                "Slide",
                "Slide/Tap",
                "Tap",
                "Vol +/-",
                "Back Button",
                "Menu Button",
            )
        )
        // Starts empty and gets its text only from the refresh closure or a click.
        val rotationModeLabel = Label("", skin, "default").also {
            rotationModeButton.storeActor(it).width(240f).padLeft(8f).right()
            it.setAlignment(Align.right)
        }.withFontScale(0.5f)
        rotationModeButton.storeActor(Image(skin.getDrawable("dropdown")))
        rotationModeButton.addListener(RotationModeListener(rotationModeButton, rotationModeArray, rotationModeLabel))
        refreshActions.add {
            // The modulo keeps a stored value beyond the list inside range: rotation 7 with 6
            // entries shows index 1, "Slide/Tap".
            rotationModeLabel.setText(rotationModeArray[GameApp.preferences.rotation % rotationModeArray.size])
        }
        rotationModeButton.padLeft(20f)
        // A negative pad lets the button extend 48 units past its cell on every side, and right()
        // keeps it against the right edge.
        rotationModeCell.pad(-48f).right()

        settingsGroupTable.row()

        val animationTitleLabel = Label("Animation", skin, "default")
        settingsGroupTable.storeActor(animationTitleLabel).left()
        animationTitleLabel.withTextColor(Color.LIGHT_GRAY).withFontScale(0.5f)

        val animationModeButton = KButton(skin, "default")
        val animationModeCell = settingsGroupTable.storeActor(animationModeButton)
        // The position of each entry is the saved animation, so reordering changes the meaning
        // of saved settings.
        val animationModeArray = Array(
            arrayOf(
                "Default",
                "Shrink",
                "Spin",
                "Blast",
            )
        )
        val animationModeLabel = Label("", skin, "default").also {
            animationModeButton.storeActor(it).width(240f).padLeft(8f).right()
            it.setAlignment(Align.right)
        }.withFontScale(0.5f)
        animationModeButton.storeActor(Image(skin.getDrawable("dropdown")))
        refreshActions.add {
            // Same wrap as rotation: a stored animation of 5 with 4 entries shows index 1,
            // "Shrink".
            animationModeLabel.setText(animationModeArray[GameApp.preferences.animation % animationModeArray.size])
        }
        animationModeButton.addListener(AnimationModeListener(animationModeButton, animationModeArray, animationModeLabel))
        animationModeButton.padLeft(20f)
        animationModeCell.pad(-48f).right()

        settingsGroupTable.row()

        val speedTitleLabel = Label("Speed", skin, "default")
        settingsGroupTable.storeActor(speedTitleLabel).left()
        speedTitleLabel.withTextColor(Color.LIGHT_GRAY).withFontScale(0.5f)

        val speedModeButton = KButton(skin, "default")
        val speedModeCell = settingsGroupTable.storeActor(speedModeButton)
        // Names and speedModeValues are parallel lists of five entries, so the name at index i
        // describes the speed at index i.
        val speedModeArray = Array(
            arrayOf(
                "Slow",
                "Normal",
                "Fast",
                "Turbo",
                "Max",
            )
        )
        val speedModeValues = Array(
            arrayOf(
                0.5f,
                1f,
                1.7f,
                2.8f,
                5f,
            )
        )
        val speedModeLabel = Label("", skin, "default").also {
            speedModeButton.storeActor(it).width(240f).padLeft(8f).right()
            it.setAlignment(Align.right)
        }.withFontScale(0.5f)
        speedModeButton.storeActor(Image(skin.getDrawable("dropdown")))
        refreshActions.add {
            // The stored float is mapped to a step first: speed 1.7 fails 0.7 and 1.2, then passes
            // 1.7 < 1.9, so the index is 2 and the label shows "Fast".
            speedModeLabel.setText(speedModeArray[speedIndex(speedModeValues, GameApp.preferences.speed) % speedModeArray.size])
        }
        speedModeButton.addListener(SpeedListener(speedModeButton, speedModeArray, speedModeValues, speedModeLabel))
        speedModeButton.padLeft(20f)
        speedModeCell.pad(-48f).right()

        // Action buttons
        table.row().expand(1, 1).expand()
        val actionTable = KTableWidget(skin)
        table.storeActor(actionTable)
        // The top spacer has vertical weight 1 and the bottom spacer weight 2, which places the
        // back button about a third of the way down the free space.
        actionTable.row().expand(1, 1)
        // Empty spacer
        actionTable.storeActor(KContainer<Actor>())

        actionTable.row()
        val backButton = KButton(skin, "default")
        actionTable.storeActor(backButton)
        // These defaults apply to the image and label added next, padding each by 16.
        backButton.defaults().pad(16f)
        backButton.storeActor(Image(skin.getDrawable("back")))
        val backLabel = Label("BACK", skin, "default")
        backButton.storeActor(backLabel)
        backLabel.withFontScale(0.5f)
        backButton.addListener(BackClickListener(backButton, this))

        actionTable.row().expand(1, 2)
        // Empty spacer
        actionTable.storeActor(KContainer<Actor>())

        this.root = table
    }

    /**
     * Opens the studio address through the openLink extension; the click position is ignored.
     */
    private class LinkClickListener(private val actor: Actor) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            "https://studio.example".openLink()
        }
    }

    /**
     * Listeners run in the order they were added, and the button's own toggle listener is added in
     * its constructor, so isChecked here already holds the new state.
     */
    private class UndoClickListener(private val actor: Actor, private val label: Label) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val button = actor as KImageButton
            GameApp.preferences.undoTime = if (button.isChecked) 3f else 0f
            // This uses the same alpha rule as the refresh closure, so the label looks the same
            // whether the state came from a click or from a refresh.
            label.color.a = if (button.isChecked) 1f else 0.4f
        }
    }

    /**
     * Advances to the next theme in the list and wraps at the end. If the saved name matches no
     * theme, indexOfFirst gives -1 and (−1 + 1) % size selects the first theme. With three themes
     * and the current one at index 2, the next is index 0.
     */
    private class ThemeCycleListener(
        private val actor: Actor,
        private val themes: Array<Theme.ThemeDef>,
        private val owner: PauseMenuContent,
    ) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // An empty theme list makes the click do nothing, which also avoids a modulo by zero.
            if (themes.size > 0) {
                val index = themes.indexOfFirst { it.name == GameApp.preferences.theme }
                val candidate = themes[(index + 1) % themes.size].apply {
                    GameApp.preferences.theme = name
                }
                Theme.applyTheme(candidate)
                // After the new theme is saved and applied, the game content is refreshed so
                // already-built widgets pick up the theme.
                owner.pauseDialog.game.content().refresh()
            }
        }
    }

    /**
     * When services are supported, it starts an interactive sign-in and unchecks the button;
     * otherwise it tries an automatic sign-in and checks the button.
     */
    private class GameServicesClickListener(private val actor: Actor) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val button = actor as KImageButton
            val gameServices = GameApp.gameServices
            if (gameServices.isSupported) {
                gameServices.signInInteractive()
                button.isChecked = false
            } else {
                gameServices.signInAuto()
                button.isChecked = true
            }
        }
    }

    private class PersonalDataClickListener(private val actor: Actor) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            GameApp.platform.showPersonalData()
        }
    }

    /**
     * Saves the new checked state and plays the success sound whether sound was just turned on or
     * off.
     */
    private class SoundToggleListener(private val actor: Actor) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val button = actor as KImageButton
            // The preference takes whatever isChecked reports at the moment of the click.
            GameApp.preferences.sound = button.isChecked
            SoundEffect.success.play()
        }
    }

    /**
     * A 50 ms vibration plays only when vibration has just been turned on, as feedback.
     */
    private class VibrateToggleListener(private val actor: Actor) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val button = actor as KImageButton
            val preferences = GameApp.preferences
            preferences.vibrate = button.isChecked
            if (preferences.vibrate) {
                Gdx.input.vibrate(50)
            }
        }
    }

    /**
     * Moves to the next rotation mode and wraps: a stored rotation of 5 becomes (5 + 1) % 6 = 0,
     * "Slide". The label is updated directly instead of through refreshAll.
     */
    private class RotationModeListener(
        private val actor: Actor,
        private val options: Array<String>,
        private val valueLabel: Label,
    ) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val preferences = GameApp.preferences
            preferences.rotation = (preferences.rotation + 1) % options.size
            valueLabel.setText(options[preferences.rotation])
        }
    }

    /**
     * Moves to the next animation mode and wraps: animation 3 becomes (3 + 1) % 4 = 0, "Default".
     * The index is already below options.size before the label lookup.
     */
    private class AnimationModeListener(
        private val actor: Actor,
        private val options: Array<String>,
        private val valueLabel: Label,
    ) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val preferences = GameApp.preferences
            preferences.animation = (preferences.animation + 1) % options.size
            valueLabel.setText(options[preferences.animation % options.size])
        }
    }

    /**
     * Finds the current step with speedIndex and stores the next step's exact value, so a speed
     * between steps snaps to one. For example, speed 5 maps to index 4, and (4 + 1) % 5 = 0 stores
     * 0.5, "Slow".
     */
    private class SpeedListener(
        private val actor: Actor,
        private val options: Array<String>,
        private val values: Array<Float>,
        private val valueLabel: Label,
    ) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val preferences = GameApp.preferences
            val index = (speedIndex(values, preferences.speed) + 1) % options.size
            preferences.speed = values[index]
            valueLabel.setText(options[index])
        }
    }

    private class BackClickListener(private val actor: Actor, private val owner: PauseMenuContent) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // Hiding goes through the owning dialog; this table's own visibility is not touched
            // here.
            owner.pauseDialog.hide()
        }
    }

    /**
     * speedIndex is shared by the refresh closure and SpeedListener, so the label and the next
     * step are both worked out from the same index.
     */
    companion object {
        // First speed step the value falls below (with a small tolerance), or the first step if none.
        private fun speedIndex(array: Array<Float>, value: Float): Int {
            // The 0.2 margin lets a value just above a step still count as that step: 0.6 < 0.7
            // gives index 0. A value of 5.2 or more matches no step and falls back to 0.
            return array.indexOfFirst { value < it + 0.2f }.takeIf { it >= 0 } ?: 0
        }
    }

}
