/*
 * Base of both game modes. It holds the board, the two pieces, the score, the tweens and the state
 * objects, and runs the state machine. Every state gets this screen as its game at construction.
 * switchState calls the old state's onExit before the new one's enter. onResize puts the next slot
 * beside or above the board and aims the perspective camera at both. onUpdate advances tweens,
 * state and stage, then draws sprites under the 3D models, particles and text over them, and the
 * stage last.
 */
package app.screens

import analytics.GameApp
import app.game.Board
import app.game.BoardBackground
import app.game.BlockShadowRenderer
import app.game.BoardGrid
import app.game.FloatingTextManager
import app.game.OverlayController
import app.game.Piece
import app.game.ScoreDisplay
import app.model.Rules
import app.particles.ParticleSpawner
import app.state.DragState
import app.state.DropState
import app.state.GameOverState
import app.state.GameState
import app.state.PlayState
import app.state.RotateState
import app.state.RowClearState
import app.state.SkinHolder
import app.state.SlideState
import app.tween.GameTweens
import app.ui.MenuScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.melrifen.tetrocrate.GameStage
import com.melrifen.tetrocrate.tutorial.Tutorial
import persist.StoredValue
import kotlin.math.max
import kotlin.math.tan

/**
 * One game on a board of [rows] x [cols]: the current piece, played by the player, and the next
 * piece in its slot beside the board. Input comes through [inputProcessor] and goes to the
 * current state. Everything but the renderers and the stage is saved with the game.
 */
abstract class GameScreen(val rows: Int, val cols: Int) : BaseScreen() {
    /** Bonus points for clearing n lines at once, by n. */
    val scoreThresholds = intArrayOf(0, 25, 100, 250, 1000, 5000, 10000)

    /** The size of the next piece in its slot. */
    val shapeScale = 0.5f

    /** The game area in world units: the board and its border. */
    val width = cols + 1f
    /**
     * A 10 by 10 board gives a game area of 11 by 11.
     */
    val height = rows + 1f

    /**
     * The 1 by 1 viewport given here is replaced in onResize.
     */
    @Transient
    val camera = PerspectiveCamera(50f, 1f, 1f)

    val tweens = GameTweens()
    val board = Board(rows, cols)

    /**
     * Restart, resetTutorial and undo swap the two Piece objects between shape and nextShape
     * instead of creating new ones.
     */
    var shape = Piece()

    var nextShape = Piece()

    /** Where the next piece sits; z 1 shows it, camera depth hides it. */
    val nextPosition = Vector3(0f, 0f, 1f)
    val score = ScoreDisplay()

    /** Lines cleared in this game. */
    val turns = StoredValue()
    val bonus = FloatingTextManager(tweens)
    val highlight = BoardGrid()
    val particlesSplash = SplashEffect()

    val normalState = PlayState()
    val dropState = DragState()
    val clearState = SlideState()
    val activeState = RotateState()
    val spawnState = DropState()
    val idleState = RowClearState()
    val comboState = GameOverState()
    val inputController = SkinHolder()
    /**
     * Only switchState changes it, through the private setter.
     */
    var currentState: GameState = normalState
        private set

    var tutorial: Tutorial? = null

    @Transient
    val inputProcessor = GameStage(this)
    val hud = MenuScreen(this)
    val gameEffects = OverlayController(this)

    @Transient
    private val modelBatch = ModelBatch()

    @Transient
    private val environment = Environment().apply {
        set(ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f))
        add(DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.3f, -0.5f, -1f))
    }

    @Transient
    private val background = BoardBackground()

    @Transient
    private val shadow = BlockShadowRenderer()

    @Transient
    private val shapeOffset = Vector3()

    init {
        // The undo state is included, so it can reach the game too.
        for (state in listOf(normalState, dropState, clearState, activeState, spawnState, idleState, comboState, inputController)) {
            state.game = this
        }
    }

    /** The achievements and leaderboard of this mode. */
    abstract fun loadRules(): Rules

    fun switchState(state: GameState) {
        // onExit runs while currentState is still the old state, and enter runs after the field
        // has changed, so code in enter already sees itself as current.
        currentState.onExit()
        currentState = state
        state.enter()
    }

    /** Where [piece] stands in the next slot: its cells centred on [nextPosition]. */
    fun computeShapeOffset(piece: Piece): Vector3 {
        // Returns the shared shapeOffset vector, which callers copy at once. With nextPosition (0,
        // 7.5), center (1, 0.5) and scale 0.5, x is 0 - 0.5 - 0.25 = -0.75 and y is 7.5 - 0.5 -
        // 0.125 = 6.875.
        val center = piece.center
        return shapeOffset.set(
            nextPosition.x - 0.5f - center.x / 2f * shapeScale,
            nextPosition.y - 0.5f - center.y / 2f * shapeScale,
            nextPosition.z)
    }

    /** Swaps the current and the next piece; the tutorial steps with the swap. */
    fun resetTutorial() {
        val piece = shape
        shape = nextShape
        nextShape = piece
        tutorial?.stepTutorial()
    }

    /** Gives the next piece a new shape: the tutorial's when it has one, else a random one. */
    open fun randomizeNextShape() {
        // With no tutorial, the safe call gives null, which is not true, so a random shape is
        // dealt.
        if (tutorial?.onShapePlaced(nextShape) != true) {
            // MathUtils.random(n) can return n itself, so passing shapeCount - 1 keeps indexes
            // within 0 until shapeCount.
            nextShape.setShapeIndex(MathUtils.random(shapeCount() - 1)).withAngle(0f)
        }
    }

    /** How many of the shapes come into play. */
    open fun shapeCount() = shape.getShapeCount()

    /** True when neither piece fits anywhere on the board: the game is over. */
    fun canPlaceBothShapes() = board.noFitAnywhere(shape, true) && board.noFitAnywhere(nextShape, true)

    /** Whether the player may restart the game with its button. */
    fun setEnabledState(enabled: Boolean) {
        inputProcessor.restartButton.touchable = if (enabled) Touchable.enabled else Touchable.disabled
    }

    /** A fresh game of this mode: empty board, score 0, new pieces. */
    open fun restart() {
        // Killing the tweens first stops running animations from moving the pieces after they are
        // reset.
        tweens.killAll()
        // The killed tweens never end the floating texts, and a new game has no move to undo.
        bonus.clear()
        inputController.forget()
        board.resetCells()
        board.markedRows.clear()
        board.markedCols.clear()
        board.updateCellPositions()
        score.setScore(0)
        // The bonus slot of the score display shows the mode's best score, looked up by
        // screenName.
        score.setBonus(GameApp.preferences.getBestScore(screenName))
        turns.value = 0
        highlight.selectedIndex = -1
        // Deals into nextShape, swaps that piece into shape, then deals again, so both pieces get
        // fresh shapes from the one dealing method, which a subclass may override.
        randomizeNextShape()
        val first = nextShape
        nextShape = shape
        shape = first
        randomizeNextShape()
        // The current piece starts at the spawn point at full size, clamped to stay within a rows
        // by cols board.
        shape.withScale(1f).clampTarget(shape.position.set(spawnState.spawnPoint.x, spawnState.spawnPoint.y, 1f), rows, cols)
        // With a tutorial, the slot's z is left unchanged here.
        if (tutorial == null) nextPosition.z = 1f
        nextShape.withScale(shapeScale).position.set(computeShapeOffset(nextShape))
        shape.visible = true
        nextShape.visible = true
        gameEffects.hide(false)
        normalState.changeState()
    }

    fun content() = this

    /** Redraws the board in the current theme. */
    fun refresh() {
        board.updateCellPositions()
        tutorial?.refresh()
    }

    override fun onHide() {
        // Cells restored from a save have no place yet.
        board.updateCellPositions()
        // Routes input to this screen's stage each time this runs.
        Gdx.input.inputProcessor = inputProcessor
        hud.refreshLabels()
        gameEffects.restore()
    }

    override fun onResize(width: Int, height: Int) {
        val portrait = width <= height
        // Portrait puts the slot above the board and landscape puts it to the right: 10 rows give
        // y 7.5, and 10 columns give x 7.5.
        nextPosition.x = if (portrait) 0f else cols / 2f + 2.5f
        nextPosition.y = if (portrait) rows / 2f + 2.5f else 0f
        // The camera frames the board and the next slot.
        val areaWidth = this.width + if (portrait) 0f else 5f
        val areaHeight = this.height + if (portrait) 5f else 0f
        val halfView = tan(Math.toRadians(camera.fieldOfView / 2.0)).toFloat()
        // fieldOfView is vertical, so half the area's width is scaled by the screen's height over
        // its width. In portrait 1080 by 1920 with a 10 by 10 board, that is max(8, 5.5 × 1.778 =
        // 9.78) / tan 25° (0.466) + 1, about 21.97.
        val distance = max(areaHeight / 2f, areaWidth / 2f * height / width) / halfView + 1f
        camera.viewportWidth = width.toFloat()
        camera.viewportHeight = height.toFloat()
        // Centred on the middle of that area: the slot's 5 units move it 2.5 from the board's centre.
        val centerX = (areaWidth - this.width) / 2f
        val centerY = (areaHeight - this.height) / 2f
        camera.position.set(centerX, centerY, distance)
        camera.lookAt(centerX, centerY, 0f)
        camera.near = 1f
        // A far plane at twice the distance keeps the board plane well inside the frustum.
        camera.far = distance * 2f
        camera.update()
        // The slot may have moved, so the next piece is placed again.
        nextShape.position.set(computeShapeOffset(nextShape))
        // The score sits above the board's left half.
        score.getPosition().set(-cols / 4f, rows / 2f + 1.2f)
        inputProcessor.layout(width, height)
        // The undo button takes the next piece's slot while it is hidden.
        inputProcessor.placeUndo(nextPosition.x - 0.75f, nextPosition.y - 0.75f)
        tutorial?.refresh()
    }

    override fun onUpdate(delta: Float) {
        tweens.update(delta)
        currentState.update(delta)
        inputProcessor.act(delta)

        // Without a batch the frame is not drawn, but tweens, state and stage have already
        // advanced.
        val batch = GameApp.instance.batch ?: return
        // Blocks are updated before any drawing, so the shadow and the models use this frame's
        // positions.
        shape.updateBlocks()
        nextShape.updateBlocks()
        batch.projectionMatrix = camera.combined
        batch.begin()
        background.draw(batch, camera, rows, cols)
        shadow.drawShadow(batch, camera, shape, rows, cols)
        highlight.render(batch, camera)
        batch.end()

        modelBatch.begin(camera)
        modelBatch.render(board, environment)
        modelBatch.render(shape, environment)
        modelBatch.render(nextShape, environment)
        modelBatch.end()

        batch.begin()
        particlesSplash.drawParticles(batch, delta)
        score.draw(batch, delta)
        bonus.draw(batch)
        batch.end()
        // The batch is returned to the UI camera's projection for whatever draws with it next.
        batch.projectionMatrix = GameApp.viewport.camera.combined

        inputProcessor.draw()
    }

    override fun dispose() {
        super.dispose()
        inputProcessor.dispose()
        modelBatch.dispose()
    }

    /** The particles of a clearing cell. */
    class SplashEffect : ParticleSpawner(GameApp.assets.splashEffect)
}
