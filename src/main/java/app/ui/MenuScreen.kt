package app.ui

import analytics.GameApp
import app.game.SoundEffect
import app.game.animate
import app.platform.Platform
import app.screens.GameScreen as Game
import app.screens.RevolverScreen
import widgets.ActionGroup
import assets.Assets
import widgets.ButtonGrid
import widgets.IconButton
import widgets.StyledButton
import widgets.UiRoot
import com.badlogic.gdx.graphics.Color
import minified.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import minified.Actions
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import minified.Scaling
import scene.addAction
import java.util.Locale
import minified.*

/**
 * Pause menu overlay. The constructor builds the whole actor tree once; later calls only restart
 * actions on it.
 */
class MenuScreen {

    /**
     * Left unset by the no-argument constructor, so setShown and refreshLabels must not run before
     * it is assigned.
     */
    lateinit var game: Game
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
    private val menuTable: ButtonGrid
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
    private val contentGroup: ButtonGrid
    @Transient
    private val animatedRoot: ActionGroup
    /**
     * Shared by slideIn and slideOut, so both directions take equally long.
     */
    private val transitionDuration: Float

    /**
     * Delegates first, so every actor exists before game is assigned.
     */
    constructor(game: Game) : this() {
        this.game = game
    }

    constructor() {
        val root = UiRoot.root
        animatedRoot = ActionGroup()
        root.I(animatedRoot)
        background = Image(Assets.skin.w("solid"))
        animatedRoot.I(background)
        background.setColor(Color.BLACK)
        animatedRoot.b2(true)
        val drawable = loadRegionDrawable("background")
        val backgroundImage = Image(drawable)
        animatedRoot.I(backgroundImage)
        backgroundImage.r1(Touchable.enabled)
        backgroundImage.X(BackgroundClickListener(backgroundImage, this))
        backgroundImage.E1(true)
        menuTable = ButtonGrid(Assets.skin)
        animatedRoot.I(menuTable)
        menuTable.b2(true)
        menuTable.E2().g(1, 2).Q().o().x(-120f)
        val localTable = ButtonGrid(Assets.skin)
        menuTable.I(localTable)
        localTable.J2().x2().z2(16f)
        val localButton = StyledButton(Assets.skin, "default")
        localTable.I(localButton)
        localButton.I(Image(Assets.skin.w("quit")))
        localButton.X(QuitClickListener(localButton))
        menuTable.E2().g(1, 1)
        val monitorTable = ButtonGrid(Assets.skin)
        menuTable.I(monitorTable)
        monitorTable.E2()
        var localImage = Image(Assets.skin.w("tetro"))
        monitorTable.I(localImage).L(localImage.x0() * 1f, localImage.k0() * 1f)
        localImage.H1(Scaling.b)
        monitorTable.E2()
        localImage = Image(Assets.skin.w("crate"))
        monitorTable.I(localImage).L(localImage.x0() * 1f, localImage.k0() * 1f)
        localImage.H1(Scaling.b)
        monitorTable.E2()
        val frameTable = ButtonGrid(Assets.skin)
        monitorTable.I(frameTable)
        frameTable.n2().F(444f)
        val headerTable = ButtonGrid(Assets.skin)
        frameTable.I(headerTable)
        val titleTable = ButtonGrid(Assets.skin)
        headerTable.I(titleTable)
        titleTable.Y1(true)
        val headerLabel = Label("", Assets.skin, "big")
        titleTable.I(headerLabel)
        titleLabel = headerLabel
        headerTable.E2().A(-16f).x(-64f)
        val sublineTable = ButtonGrid(Assets.skin)
        headerTable.I(sublineTable)
        sublineTable.Y1(true)
        val sublineLabel = Label("", Assets.skin, "big")
        sublineTable.I(sublineLabel)
        // Subtitle starts fully transparent; playEntrance sets its alpha.
        sublineLabel.getColor().a = 0f
        subtitleLabel = sublineLabel
        headerTable.E2().A(-40f).x(-40f)
        val navigationTable = ButtonGrid(Assets.skin)
        headerTable.I(navigationTable)
        localImage = Image(Assets.skin.w("next"))
        navigationTable.I(localImage)
        val leftChevron: Actor = localImage
        leftChevron.g1(1)
        leftChevron.getColor().a = 0.7f
        leftChevron.o1(1.77f)
        leftChevron.n1(0.7f)
        leftChevron.k1(-90f)
        leftArrow = leftChevron
        headerTable.E2().A(-40f).x(-40f)
        val sublineTable2 = ButtonGrid(Assets.skin)
        headerTable.I(sublineTable2)
        localImage = Image(Assets.skin.w("next"))
        sublineTable2.I(localImage)
        val rightActor: Actor = localImage
        rightActor.g1(1)
        rightActor.getColor().a = 0.7f
        rightActor.o1(1.77f)
        rightActor.n1(0.7f)
        rightActor.k1(-90f)
        rightArrow = rightActor
        buttonsGroup = headerTable
        frameTable.r1(Touchable.enabled)
        frameTable.X(StartGameListener(frameTable, this))
        menuTable.E2().g(1, 1)
        contentGroup = ButtonGrid(Assets.skin)
        menuTable.I(contentGroup)
        // this@MenuScreen is needed because plain this here is the ActionGroup receiver that
        // buildPlayButton fills.
        contentGroup.animate { cell ->
            buildPlayButton(130f, this@MenuScreen, this, cell)
        }
        menuTable.E2().g(1, 2)
        val controlTable = ButtonGrid(Assets.skin)
        menuTable.I(controlTable)
        controlTable.n2().i().C(140f, 140f)
        val firstButton = IconButton(Assets.skin, "achievements")
        controlTable.I(firstButton)
        firstButton.X(AchievementsListener(firstButton))
        val secondButton = IconButton(Assets.skin, "leaderboard")
        controlTable.I(secondButton)
        secondButton.X(LeaderboardListener(secondButton))
        val thirdButton = IconButton(Assets.skin, "settings")
        controlTable.I(thirdButton)
        thirdButton.X(SettingsClickListener(thirdButton, this))
        animatedRoot.d2(panels.getRoot())
        transitionDuration = 0.6f
        // refreshLabels reads the lateinit game, so it may only run once game has been set.
        if (showing) {
            refreshLabels()
        }
        // Background starts at alpha 0 until playEntrance brings it in.
        val scaledParticles = background
        val visualMod: AlphaAction = Actions.alpha(0f)
        scaledParticles.addAction(visualMod)
    }

    /**
     * Undoes slideOut. Clearing exiting first lets the next setShown toggle the pause state again.
     */
    fun slideIn() {
        exiting = false
        menuTable.t1(true)
        panels.getRoot().t1(true)
        menuTable.a0()
        panels.getRoot().a0()
        menuTable.addAction(
            Actions.sequence(
                Actions.o(-animatedRoot.x0(), 0f),
                Actions.q(0f, 0f, transitionDuration, Interpolation.O)
            )
        )
        // Its final step runs hidePanel, undoing the t1(true) above.
        panels.getRoot().addAction(
            Actions.sequence(
                Actions.o(0f, 0f),
                Actions.q(animatedRoot.x0(), 0f, transitionDuration, Interpolation.O),
                Actions.z { hidePanel(this) })
        )
    }

    /**
     * The arrow loops restart on every call, whichever branch runs below.
     */
    fun playEntrance(animate: Boolean) {
        leftArrow.a0()

        val composeActor = Actions.sequence(
            Actions.f(1f),
            Actions.p(0f, -3f, 0.4f),
            Actions.p(0f, 3f, 0.6f),
            Actions.f(4f)
        )
        leftArrow.addAction(Actions.forever(composeActor))
        rightArrow.a0()

        val overlayActor = Actions.sequence(
            Actions.f(1f),
            Actions.o(0f, 0f),
            Actions.alpha(0.5f),
            Actions.r(
                Actions.j(1f),
                Actions.q(0f, -24f, 1f, Interpolation.e)
            ),
            Actions.f(4f)
        )
        rightArrow.addAction(Actions.forever(overlayActor))
        if (animate) {
            menuTable.a0()
            menuTable.t1(true)
            panels.getRoot().a0()
            panels.getRoot().t1(false)
            background.a0()
            background.addAction(Actions.alpha(0f))
            animatedRoot.a0()
            animatedRoot.addAction(Actions.sequence(Actions.alpha(0f), Actions.h(0.2f)))
            animatedRoot.z()
            // index counts only Group children, because continue skips the increment for other
            // actors.
            val it = contentGroup.O1().iterator()
            var index = 0
            while (it.hasNext()) {
                val element = it.next()
                if (element !is Group) {
                    continue
                }
                element.a0()
                element.Y1(true)
                element.g1(1)
                element.addAction(
                    Actions.sequence(
                        Actions.A(0f, 0f),
                        Actions.f(index / 10f),
                        Actions.C(
                            1f,
                            1f,
                            0.4f,
                            Interpolation.O
                        )
                    )
                )
                index++
            }
        } else {
            titleLabel.a0()
            titleLabel.addAction(
                Actions.sequence(
                    Actions.alpha(0f),
                    Actions.o(0f, 64f),
                    Actions.r(Actions.h(0.6f), Actions.q(0f, 0f, 0.6f, Interpolation.O))
                )
            )
            subtitleLabel.a0()
            subtitleLabel.addAction(
                Actions.sequence(
                    Actions.r(Actions.alpha(1f), Actions.o(0f, 64f)),
                    Actions.r(Actions.k(0.6f, Interpolation.i), Actions.q(0f, 0f, 0.6f, Interpolation.i))
                )
            )
            subtitleLabel.parent.a0()
            subtitleLabel.parent.addAction(Actions.sequence(Actions.A(1f, 1f), Actions.B(0.5f, 0.5f, 0.6f)))
            background.a0()
            background.addAction(Actions.sequence(Actions.alpha(1f), Actions.k(0.5f, Interpolation.g)))
        }
    }

    /**
     * Setting exiting makes the next setShown call slide back instead of toggling the pause state.
     */
    fun slideOut() {
        exiting = true
        menuTable.t1(true)
        panels.getRoot().t1(true)
        menuTable.a0()
        panels.getRoot().a0()
        // When it finishes, hideMenu runs t1(false) on the menu table.
        menuTable.addAction(
            Actions.sequence(
                Actions.o(0f, 0f),
                Actions.q(-animatedRoot.x0(), 0f, transitionDuration, Interpolation.O),
                Actions.z { hideMenu(this) })
        )
        // stopPanel calls refreshAll, so the panels are refreshed as they come in.
        panels.getRoot()
            .addAction(
                Actions.sequence(
                    Actions.o(animatedRoot.x0(), 0f),
                    Actions.r(Actions.q(0f, 0f, transitionDuration, Interpolation.O), Actions.z { stopPanel(this) })
                )
            )
    }

    fun setShown(show: Boolean = true, animate: Boolean = true, forcePause: Boolean = false) {
        // While slid out, any call only returns to the menu; isPaused and showing stay unchanged.
        if (exiting) {
            slideIn()
            return
        }
        // Toggles on each call; forcePause pins it to true, so a forced call never hides the menu.
        isPaused = forcePause || !isPaused
        showing = show
        if (isPaused) {
            // Input is routed to the menu only when it is also shown, not just paused.
            if (show) {
                game.inputProcessor.M(animatedRoot)
            }
            playEntrance(animate)
            SoundEffect.onMenuShown()
        } else {
            animatedRoot.T0()
            SoundEffect.onMenuHidden()
        }
    }

    // The forms in which the game screen, its stage, the launcher and the settings call this menu.
    fun refresh(show: Boolean, animate: Boolean, forcePause: Boolean) = setShown(show, animate, forcePause)

    fun toggle(animate: Boolean) = setShown(animate = animate)

    fun isOpen() = isPaused

    fun isActive() = isPaused

    fun wasActive() = isPaused

    /** Back from the settings to the menu. */
    fun hide() = slideIn()

    /**
     * Needs game set. The subtitle names the other mode, the one StartGameListener switches to.
     */
    fun refreshLabels() {
        if (isPaused) {
            game.inputProcessor.M(animatedRoot)
        }
        titleLabel.P1(game.screenName.uppercase(Locale.ROOT))
        subtitleLabel.P1(
            (if (game is RevolverScreen) GameApp.instance.gameChallenge.screenName else GameApp.instance.gameRevolver.screenName).uppercase(
                Locale.ROOT
            )
        )
        subtitleLabel.parent.f1(subtitleLabel.j() * 0.5f, subtitleLabel.q() * 0.33f)
    }

    private fun hidePanel(menu: MenuScreen) {
        menu.panels.getRoot().t1(false)
    }

    private fun hideMenu(menu: MenuScreen) {
        menu.menuTable.t1(false)
    }

    private fun stopPanel(menu: MenuScreen) {
        menu.panels.refreshAll()
    }

    /**
     * Fills the cell given by animate with a fixed-width play button.
     */
    private fun buildPlayButton(
        size: Float,
        menu: MenuScreen,
        animate: ActionGroup,
        cell: Cell<*>
    ) {
        cell.C(240f, size).i().t(12f)
        val playButton = StyledButton(Assets.skin, "button-big")
        animate.I(playButton)
        val playImage: Actor = Image(Assets.skin.w("play"))
        // With size 130 the second and fourth values are about 43.3 and 21.7.
        playButton.I(playImage).u(0f, size / 3f, 0f, size / 6f)
        // The listener goes on the enclosing group rather than playButton, so the whole group
        // reacts to clicks.
        animate.X(PlayClickListener(animate, menu))
    }

    /**
     * A click on the background toggles the menu through setShown with default arguments.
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

    /**
     * Switches to the other mode and records that choice in preferences first.
     */
    class StartGameListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            // The cast throws ClassCastException if this listener is attached to anything but a
            // ButtonGrid.
            actor as ButtonGrid
            val gameScreen =
                if (menu.game is RevolverScreen) GameApp.instance.gameChallenge else GameApp.instance.gameRevolver
            GameApp.preferences.onModeSelected(gameScreen.screenName)
            val game = GameApp.instance
            // Target HUD is forced paused without animation before the switch, so the new screen
            // opens on its menu.
            gameScreen.hud.setShown(animate = false, forcePause = true)
            game.setScreen(gameScreen)
        }
    }

    class PlayClickListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as ActionGroup
            menu.setShown()
        }
    }

    class AchievementsListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as IconButton
            GameApp.gameServices.showAchievements()
        }
    }

    class LeaderboardListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as IconButton
            // Inside a Game screen the leaderboard comes from that game's rules; otherwise the
            // general leaderboard list opens.
            val screen = GameApp.instance.screen
            if (screen is Game) {
                screen.loadRules().showLeaderboard()
            } else {
                GameApp.gameServices.showLeaderboards()
            }
        }
    }

    /**
     * Opens the panels by sliding the menu away; a later setShown slides it back.
     */
    class SettingsClickListener(private val actor: Actor, private val menu: MenuScreen) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as IconButton
            menu.slideOut()
        }
    }

    class QuitClickListener(private val actor: Actor) : ClickListener() {
        override fun clicked(
            event: InputEvent,
            x: Float,
            y: Float
        ) {
            actor as StyledButton
            // Input is detached before exit is requested, so no further clicks reach the menu.
            Platform.input.setInputProcessor(null)
            Platform.quitter.exit()
        }
    }
}
