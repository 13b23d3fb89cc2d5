/*
 * Builds and runs the pause menu overlay for a game screen as a scene2d tree under one stack,
 * animatedRoot, which setShown attaches to or detaches from the game's stage. The stack layers a
 * black fade image, a full-screen clickable backdrop, the menu table (quit button, images, a title
 * frame, the play button and three service buttons) and the settings panels from PauseMenuContent.
 * isPaused and exiting are the shared state: setShown flips isPaused and plays the entrance, while
 * slideOut and slideIn swap the menu table and the panels sideways. Click listeners nested in the
 * class call back into setShown, slideOut or GameApp.
 */
package app.ui

import analytics.GameApp
import app.game.SoundEffect
import app.game.animate
import com.badlogic.gdx.Gdx
import app.screens.GameScreen
import app.screens.RevolverScreen
import assets.Assets
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import scene.addAction
import java.util.Locale
import ktx.scene2d.KButton
import ktx.scene2d.KImageButton
import ktx.scene2d.KStack
import ktx.scene2d.KTableWidget
import ktx.scene2d.scene2d
import com.badlogic.gdx.utils.Align

class MenuScreen {

    /**
     * Only the one-argument constructor assigns this; with the no-arg constructor, setShown (when
     * it pauses), refreshLabels and StartGameListener throw UninitializedPropertyAccessException
     * until it is set.
     */
    lateinit var game: GameScreen
    /**
     * True while the menu is open; only setShown changes it, and isOpen, isActive and wasActive
     * all report it.
     */
    var isPaused = false
        private set
    private var showing = false
    @Transient
    private var exiting = false
    @Transient
    private var panels = PauseMenuContent(this)
    @Transient
    private var background: Image
    @Transient
    private val menuTable: KTableWidget
    @Transient
    private var titleLabel: Label
    @Transient
    private var subtitleLabel: Label
    @Transient
    private var leftArrow: Actor
    @Transient
    private var rightArrow: Actor
    @Transient
    private var buttonsGroup: Actor
    @Transient
    private val contentGroup: KTableWidget
    @Transient
    private val animatedRoot: KStack
    /**
     * Length in seconds of both slides, 0.6.
     */
    private val transitionDuration: Float

    constructor(game: GameScreen) : this() {
        this.game = game
    }

    constructor() {
        val root = scene2d
        animatedRoot = KStack()
        root.storeActor(animatedRoot)
        background = Image(Assets.skin.getDrawable("solid"))
        animatedRoot.storeActor(background)
        // A solid drawable tinted black, drawn under everything; it is set to alpha 0 at the end
        // of the constructor and only the non-animated entrance flashes it.
        background.setColor(Color.BLACK)
        animatedRoot.setFillParent(true)
        val drawable = loadRegionDrawable("background")
        val backgroundImage = Image(drawable)
        animatedRoot.storeActor(backgroundImage)
        backgroundImage.touchable = Touchable.enabled
        // The backdrop fills the stack, so a click on any empty area reaches
        // BackgroundClickListener and toggles the menu.
        backgroundImage.addListener(BackgroundClickListener(backgroundImage, this))
        backgroundImage.setFillParent(true)
        menuTable = KTableWidget(Assets.skin)
        animatedRoot.storeActor(menuTable)
        menuTable.setFillParent(true)
        // Vertical expand weights are 2, 1, 1, 2 over the four rows, so 600 px of spare height
        // splits as 200, 100, 100, 200; the negative bottom pad lets the next row overlap this one
        // by 120.
        menuTable.row().expand(1, 2).top().left().padBottom(-120f)
        val localTable = KTableWidget(Assets.skin)
        menuTable.storeActor(localTable)
        localTable.top().right().pad(16f)
        val localButton = KButton(Assets.skin, "default")
        localTable.storeActor(localButton)
        localButton.storeActor(Image(Assets.skin.getDrawable("quit")))
        localButton.addListener(QuitClickListener(localButton))
        menuTable.row().expand(1, 1)
        val monitorTable = KTableWidget(Assets.skin)
        menuTable.storeActor(monitorTable)
        monitorTable.row()
        var localImage = Image(Assets.skin.getDrawable("tetro"))
        // The cell's preferred size is the image's natural size, and Scaling.contain keeps its
        // aspect ratio if the cell gets squeezed.
        monitorTable.storeActor(localImage).prefSize(localImage.width * 1f, localImage.height * 1f)
        localImage.setScaling(Scaling.contain)
        monitorTable.row()
        localImage = Image(Assets.skin.getDrawable("crate"))
        monitorTable.storeActor(localImage).prefSize(localImage.width * 1f, localImage.height * 1f)
        localImage.setScaling(Scaling.contain)
        monitorTable.row()
        val frameTable = KTableWidget(Assets.skin)
        monitorTable.storeActor(frameTable)
        // Every cell of the title frame is at least 444 wide.
        frameTable.defaults().minWidth(444f)
        val headerTable = KTableWidget(Assets.skin)
        frameTable.storeActor(headerTable)
        val titleTable = KTableWidget(Assets.skin)
        headerTable.storeActor(titleTable)
        // A Group applies scale and rotation only with transform on; the subtitle's table relies
        // on it, since playEntrance scales it.
        titleTable.isTransform = true
        val headerLabel = Label("", Assets.skin, "big")
        titleTable.storeActor(headerLabel)
        titleLabel = headerLabel
        // Negative row pads pull the header rows into each other so title, subtitle and chevrons
        // overlap.
        headerTable.row().padTop(-16f).padBottom(-64f)
        val sublineTable = KTableWidget(Assets.skin)
        headerTable.storeActor(sublineTable)
        sublineTable.isTransform = true
        val sublineLabel = Label("", Assets.skin, "big")
        sublineTable.storeActor(sublineLabel)
        // The subtitle starts invisible; only the non-animated entrance shows it, and then only as
        // it fades out.
        sublineLabel.color.a = 0f
        subtitleLabel = sublineLabel
        headerTable.row().padTop(-40f).padBottom(-40f)
        val navigationTable = KTableWidget(Assets.skin)
        headerTable.storeActor(navigationTable)
        localImage = Image(Assets.skin.getDrawable("next"))
        navigationTable.storeActor(localImage)
        val leftChevron: Actor = localImage
        // Both chevrons are turned -90° about their centre, stretched 1.77 wide and squashed to
        // 0.7 high, at 70% alpha.
        leftChevron.setOrigin(Align.center)
        leftChevron.color.a = 0.7f
        leftChevron.scaleX = 1.77f
        leftChevron.scaleY = 0.7f
        leftChevron.rotation = -90f
        leftArrow = leftChevron
        headerTable.row().padTop(-40f).padBottom(-40f)
        val sublineTable2 = KTableWidget(Assets.skin)
        headerTable.storeActor(sublineTable2)
        localImage = Image(Assets.skin.getDrawable("next"))
        sublineTable2.storeActor(localImage)
        val rightActor: Actor = localImage
        rightActor.setOrigin(Align.center)
        rightActor.color.a = 0.7f
        rightActor.scaleX = 1.77f
        rightActor.scaleY = 0.7f
        rightActor.rotation = -90f
        rightArrow = rightActor
        buttonsGroup = headerTable
        frameTable.touchable = Touchable.enabled
        // A click anywhere in the title frame starts the other game mode.
        frameTable.addListener(StartGameListener(frameTable, this))
        menuTable.row().expand(1, 1)
        contentGroup = KTableWidget(Assets.skin)
        menuTable.storeActor(contentGroup)
        // this@MenuScreen is needed because plain this here is the KStack receiver that
        // buildPlayButton fills.
        contentGroup.animate { cell ->
            buildPlayButton(130f, this@MenuScreen, this, cell)
        }
        menuTable.row().expand(1, 2)
        val controlTable = KTableWidget(Assets.skin)
        menuTable.storeActor(controlTable)
        // Each service button is 140x140; expand spreads the three evenly across the row.
        controlTable.defaults().expand().size(140f, 140f)
        val firstButton = KImageButton(Assets.skin, "achievements")
        controlTable.storeActor(firstButton)
        firstButton.addListener(AchievementsListener(firstButton))
        val secondButton = KImageButton(Assets.skin, "leaderboard")
        controlTable.storeActor(secondButton)
        secondButton.addListener(LeaderboardListener(secondButton))
        val thirdButton = KImageButton(Assets.skin, "settings")
        controlTable.storeActor(thirdButton)
        thirdButton.addListener(SettingsClickListener(thirdButton, this))
        // Added last, the panels draw above the menu table, and the two slides move them past each
        // other.
        animatedRoot.addActor(panels.root)
        transitionDuration = 0.6f
        if (showing) {
            refreshLabels()
        }
        val scaledParticles = background
        val visualMod: AlphaAction = Actions.alpha(0f)
        // An alpha action with no duration just sets alpha on its first act, so the black image
        // starts invisible.
        scaledParticles.addAction(visualMod)
    }

    /**
     * Returns from the settings: clears exiting and runs the slideOut motion in reverse.
     */
    fun slideIn() {
        exiting = false
        menuTable.isVisible = true
        panels.root.isVisible = true
        menuTable.clearActions()
        panels.root.clearActions()
        // The menu table jumps one stack width off the left edge, e.g. to x -1080 for a 1080 wide
        // stack, then swings back to 0.
        menuTable.addAction(
            Actions.sequence(
                Actions.moveTo(-animatedRoot.width, 0f),
                Actions.moveTo(0f, 0f, transitionDuration, Interpolation.swingOut)
            )
        )
        // Its final step runs hidePanel, undoing the setVisible(true) above.
        panels.root.addAction(
            Actions.sequence(
                Actions.moveTo(0f, 0f),
                Actions.moveTo(animatedRoot.width, 0f, transitionDuration, Interpolation.swingOut),
                Actions.run { hidePanel(this) })
        )
    }

    /**
     * Starts looping motions on the two chevrons, then either pops in the whole menu (animate) or
     * plays the title and subtitle drop with a black flash.
     */
    fun playEntrance(animate: Boolean) {
        leftArrow.clearActions()

        // One cycle lasts 1 + 0.4 + 0.6 + 4 = 6 s; it moves down 3 and back up 3, so the chevron
        // does not drift across cycles.
        val composeActor = Actions.sequence(
            Actions.delay(1f),
            Actions.moveBy(0f, -3f, 0.4f),
            Actions.moveBy(0f, 3f, 0.6f),
            Actions.delay(4f)
        )
        leftArrow.addAction(Actions.forever(composeActor))
        rightArrow.clearActions()

        // Each 6 s cycle resets the chevron to 0,0 at half alpha, fades it out while it slides 24
        // down, then leaves it hidden for 4 s.
        val overlayActor = Actions.sequence(
            Actions.delay(1f),
            Actions.moveTo(0f, 0f),
            Actions.alpha(0.5f),
            Actions.parallel(
                Actions.fadeOut(1f),
                Actions.moveTo(0f, -24f, 1f, Interpolation.fade)
            ),
            Actions.delay(4f)
        )
        rightArrow.addAction(Actions.forever(overlayActor))
        // Full entrance: the menu table is shown, the panels are hidden, the black image is
        // cleared and the whole stack fades in over 0.2 s.
        if (animate) {
            menuTable.clearActions()
            menuTable.isVisible = true
            panels.root.clearActions()
            panels.root.isVisible = false
            background.clearActions()
            background.addAction(Actions.alpha(0f))
            animatedRoot.clearActions()
            animatedRoot.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.2f)))
            // Layout must run first so each child has a size before setOrigin(Align.center) reads
            // it.
            animatedRoot.validate()
            val it = contentGroup.children.iterator()
            var index = 0
            while (it.hasNext()) {
                val element = it.next()
                // Children that are not Groups are skipped without counting, so the Groups start
                // 0, 0.1, 0.2 s … apart.
                if (element !is Group) {
                    continue
                }
                element.clearActions()
                // Needed for the scale actions to be drawn.
                element.isTransform = true
                element.setOrigin(Align.center)
                element.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0f, 0f),
                        Actions.delay(index / 10f),
                        Actions.scaleTo(
                            1f,
                            1f,
                            0.4f,
                            Interpolation.swingOut
                        )
                    )
                )
                index++
            }
        } else {
            // Short entrance: the title falls from 64 above into place while fading in.
            titleLabel.clearActions()
            titleLabel.addAction(
                Actions.sequence(
                    Actions.alpha(0f),
                    Actions.moveTo(0f, 64f),
                    Actions.parallel(Actions.fadeIn(0.6f), Actions.moveTo(0f, 0f, 0.6f, Interpolation.swingOut))
                )
            )
            subtitleLabel.clearActions()
            // The subtitle appears fully opaque 64 above and fades out as it falls.
            subtitleLabel.addAction(
                Actions.sequence(
                    Actions.parallel(Actions.alpha(1f), Actions.moveTo(0f, 64f)),
                    Actions.parallel(Actions.fadeOut(0.6f, Interpolation.pow2Out), Actions.moveTo(0f, 0f, 0.6f, Interpolation.pow2Out))
                )
            )
            subtitleLabel.parent.clearActions()
            // Its table shrinks to half size about the pivot set in refreshLabels.
            subtitleLabel.parent.addAction(Actions.sequence(Actions.scaleTo(1f, 1f), Actions.scaleTo(0.5f, 0.5f, 0.6f)))
            background.clearActions()
            // The black image jumps to opaque and fades out over 0.5 s.
            background.addAction(Actions.sequence(Actions.alpha(1f), Actions.fadeOut(0.5f, Interpolation.pow2In)))
        }
    }

    /**
     * Opens the settings: sets exiting, slides the menu table out to the left and the panels in
     * from the right.
     */
    fun slideOut() {
        exiting = true
        menuTable.isVisible = true
        panels.root.isVisible = true
        menuTable.clearActions()
        panels.root.clearActions()
        // When it finishes, hideMenu runs setVisible(false) on the menu table.
        menuTable.addAction(
            Actions.sequence(
                Actions.moveTo(0f, 0f),
                Actions.moveTo(-animatedRoot.width, 0f, transitionDuration, Interpolation.swingOut),
                Actions.run { hideMenu(this) })
        )
        // RunnableAction runs on its first act, so inside the parallel refreshAll fires at the
        // start of the slide, not after it; the panels stay visible at x 0.
        panels.root
            .addAction(
                Actions.sequence(
                    Actions.moveTo(animatedRoot.width, 0f),
                    Actions.parallel(Actions.moveTo(0f, 0f, transitionDuration, Interpolation.swingOut), Actions.run { stopPanel(this) })
                )
            )
    }

    /**
     * Central toggle that every entry point below goes through; while the settings are open it
     * only slides back.
     */
    fun setShown(show: Boolean = true, animate: Boolean = true, forcePause: Boolean = false) {
        if (exiting) {
            slideIn()
            return
        }
        // Without forcePause the flag flips: false becomes true on one call and false on the next;
        // with forcePause it stays true however often it is called.
        isPaused = forcePause || !isPaused
        showing = show
        if (isPaused) {
            if (show) {
                // With show false the menu counts as paused and plays its entrance, but its actors
                // are not put on the stage.
                game.inputProcessor.addActor(animatedRoot)
            }
            playEntrance(animate)
            SoundEffect.pauseSounds()
        } else {
            // Detaches the stack from the stage; its actors and actions remain for the next show.
            animatedRoot.remove()
            SoundEffect.onMenuHidden()
        }
    }

    // The forms in which the game screen, its stage, the launcher and the settings call this menu.
    fun refresh(show: Boolean, animate: Boolean, forcePause: Boolean) = setShown(show, animate, forcePause)

    /**
     * Uses show true and forcePause false, so every call flips the pause.
     */
    fun toggle(animate: Boolean) = setShown(animate = animate)

    /**
     * These three return the same flag.
     */
    fun isOpen() = isPaused

    fun isActive() = isPaused

    fun wasActive() = isPaused

    /** Back from the settings to the menu. */
    fun hide() = slideIn()

    /**
     * Fills the title with the current mode's name and the subtitle with the other mode's name,
     * and re-adds the stack if the menu is open.
     */
    fun refreshLabels() {
        if (isPaused) {
            game.inputProcessor.addActor(animatedRoot)
        }
        // Locale.ROOT keeps upper-casing the same on every device locale.
        titleLabel.setText(game.screenName.uppercase(Locale.ROOT))
        subtitleLabel.setText(
            (if (game is RevolverScreen) GameApp.instance.gameChallenge.screenName else GameApp.instance.gameRevolver.screenName).uppercase(
                Locale.ROOT
            )
        )
        // Pivot for the subtitle scale: centred across and a third up, e.g. (150, 29.7) for a
        // 300x90 label.
        subtitleLabel.parent.setOrigin(subtitleLabel.prefWidth * 0.5f, subtitleLabel.prefHeight * 0.33f)
    }

    /**
     * These three run from Actions.run at the end (or start) of the slides.
     */
    private fun hidePanel(menu: MenuScreen) {
        menu.panels.root.isVisible = false
    }

    private fun hideMenu(menu: MenuScreen) {
        menu.menuTable.isVisible = false
    }

    private fun stopPanel(menu: MenuScreen) {
        menu.panels.refreshAll()
    }

    /**
     * Fills the KStack given by animate with the big play button and sizes its cell.
     */
    private fun buildPlayButton(
        size: Float,
        menu: MenuScreen,
        animate: KStack,
        cell: Cell<*>
    ) {
        cell.size(240f, size).expand().pad(12f)
        val playButton = KButton(Assets.skin, "button-big")
        animate.storeActor(playButton)
        val playImage: Actor = Image(Assets.skin.getDrawable("play"))
        // With size 130 the icon is padded 43.3 on the left and 21.7 on the right, shifting it
        // right of centre.
        playButton.storeActor(playImage).pad(0f, size / 3f, 0f, size / 6f)
        // The listener sits on the stack, not the button, so the whole cell area responds.
        animate.addListener(PlayClickListener(animate, menu))
    }

    /**
     * Toggles the menu with default arguments, or slides back if the settings are open.
     */
    class BackgroundClickListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as Image?
            menu.setShown()
        }
    }

    class StartGameListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            // The cast throws ClassCastException if this listener is attached to anything but a
            // KTableWidget.
            actor as KTableWidget
            // The target is the other mode: the challenge screen from a RevolverScreen, the
            // revolver screen from anything else.
            val gameScreen =
                if (menu.game is RevolverScreen) GameApp.instance.gameChallenge else GameApp.instance.gameRevolver
            GameApp.preferences.onModeSelected(gameScreen.screenName)
            val game = GameApp.instance
            // forcePause keeps the target's pause flag true whatever it was, and this is done
            // before the screen is switched.
            gameScreen.hud.setShown(animate = false, forcePause = true)
            game.setScreen(gameScreen)
        }
    }

    /**
     * Toggles the menu, which closes it when it is open, unless the settings are open.
     */
    class PlayClickListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as KStack
            menu.setShown()
        }
    }

    class AchievementsListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as KImageButton
            // Opens the platform's achievements view.
            GameApp.gameServices.showAchievements()
        }
    }

    class LeaderboardListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as KImageButton
            // Inside a game screen the leaderboard comes from that game's rules; otherwise the
            // general leaderboard list opens.
            val screen = GameApp.instance.screen
            if (screen is GameScreen) {
                screen.loadRules().showLeaderboard()
            } else {
                GameApp.gameServices.showLeaderboards()
            }
        }
    }

    class SettingsClickListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as KImageButton
            // Moves to the settings panels; exiting is now set, so the next setShown slides back.
            menu.slideOut()
        }
    }

    class QuitClickListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as KButton
            // Input is detached first so no further events reach the stage while the app exits.
            Gdx.input.setInputProcessor(null)
            Gdx.app.exit()
        }
    }
}
