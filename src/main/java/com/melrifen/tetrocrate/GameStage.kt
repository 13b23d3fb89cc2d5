/*
 * A scene2d stage overlays the game with an undo button, a grid of corner cells holding a
 * rotatable title, and restart and pause buttons. It hands the current game state any input its
 * widgets leave unhandled. Touches become world points on a fixed plane through screenToWorld, and
 * keys pass through keyDown, both carried in one reused StageEvent. The placement helpers project
 * world points through the game camera and back through the stage viewport, all writing into the
 * shared tempVector. layout sets the viewport and sizes the grid from the game's world extent.
 */
package com.melrifen.tetrocrate

import analytics.GameApp
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.Gdx
import app.screens.GameScreen
import app.state.GameOverState
import app.state.PlayState
import assets.Assets
import kotlin.math.abs
import ktx.scene2d.KContainer
import ktx.scene2d.KImageButton
import ktx.scene2d.KStack
import ktx.scene2d.KTableWidget
import ktx.scene2d.scene2d
import com.badlogic.gdx.utils.Align

class GameStage(val game: GameScreen) : Stage() {
    /**
     * Scratch vector returned by unproject2D and unproject3D; every call overwrites it, so a
     * caller must read its numbers before the next projection.
     */
    private val tempVector = Vector3()

    enum class StageEventType { TouchDown, TouchUp, TouchDrag, KeyDown }

    /**
     * Mutable payload delivered to the current state; touches fill position and keys fill keyCode,
     * so the field a given event doesn't set keeps its previous value.
     */
    class StageEvent {
        var type: StageEventType? = null
        var keyCode: Int = 0
        val position = Vector3()
    }

    /**
     * One instance reused for every forwarded event, so a state holding the reference sees it
     * change on the next input.
     */
    private val inputEvent = StageEvent()

    /**
     * Starts hidden; placeUndo positions and sizes it around a world point.
     */
    val undoTable: KStack

    /**
     * Holds a three-by-three grid whose origin layout pins to the game's bottom-left world corner.
     */
    val buttonTable: KStack

    lateinit var topLeftCell: Cell<*>
        private set
    private lateinit var topRightCell: Cell<*>
    private lateinit var bottomLeftCell: Cell<*>
    private lateinit var bottomRightCell: Cell<*>

    private lateinit var titleCell: Cell<*>
    private lateinit var titleLabel: Label
    private lateinit var titleGroup: KContainer<Actor>

    lateinit var restartButton: ImageButton
        private set
    private lateinit var pauseButton: ImageButton

    init {
        undoTable = KStack().also { scene2d.storeActor(it) }.apply {
            isVisible = false
            val table = this
            KImageButton(Assets.skin, "undo").also { storeActor(it) }.apply {
                setFillParent(true)
                imageCell.expand()
                image.setScaling(Scaling.fit)
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Undo works only when the game is not active, this group is visible,
                        // and the state is a PlayState.
                        if (!game.active && table.isVisible && game.currentState is PlayState)
                            game.inputController.undo()
                    }
                })
            }
            isTransform = true
        }

        buttonTable = KStack().also { scene2d.storeActor(it) }.apply {
            KTableWidget(Assets.skin).also { storeActor(it) }.apply {
                // First and last rows are 64 high with empty outer cells; add("") puts an empty
                // skin label in each named cell.
                row().height(64f)
                add()
                topLeftCell = add("")
                add()
                row()
                topRightCell = add("")

                bottomLeftCell = add("")
                bottomRightCell = add("")
                row().height(64f)
                add()

                // The title label sits in its own container so layout can pad and rotate it as a
                // unit inside the bottom row's middle cell.
                val group = KContainer<Actor>()
                val cell = storeActor(group)
                titleLabel = Label(
                        game.screenName.uppercase(),
                        Assets.skin,
                        "game-label"
                ).also { group.storeActor(it) }

                // An alpha action with no duration, so the title drops to about a third opacity on
                // the next act.
                titleLabel.addAction(Actions.alpha(0.333f))
                titleCell = cell.align(Align.right)
                titleGroup = group
                add()
            }
        }

        // Full-screen table aligned to the top, with restart at the left and pause at the right,
        // each at least 100 units.
        val controls = KTableWidget(Assets.skin).also { scene2d.storeActor(it) }.apply {
            setFillParent(true)

            top().row().expandX()

            restartButton = KImageButton(Assets.skin, "restart").also { storeActor(it).minSize(100F).left() }.apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        game.restart()
                    }
                })
            }

            pauseButton = KImageButton(Assets.skin, "pause").also { storeActor(it).minSize(100F).right() }.apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Pause reuses the Escape path, so it toggles the hud, or restarts when
                        // the state is a game over.
                        this@GameStage.keyDown(Keys.ESCAPE)
                    }
                })
            }
        }

        // Actors added later draw on top and are hit-tested first, so undoTable takes precedence
        // over the grid and the controls.
        addActor(controls)
        addActor(buttonTable)
        addActor(undoTable)
    }

    override fun keyDown(keyCode: Int): Boolean {
        // Menu and back only act here when the key mode leaves them free or the hud is open.
        return if (keyCode == Keys.MENU && (GameApp.preferences.rotation != Settings.menuKeyMode() || game.hud.isOpen()) ||
            keyCode == Keys.BACK && (GameApp.preferences.rotation != Settings.backKeyMode() || game.hud.isOpen()) ||
            keyCode == Keys.SPACE ||
            keyCode == Keys.ESCAPE
        ) {
            // On game over any of the matched keys restarts; otherwise the hud toggles, with false
            // passed only for Space. Returning true reports the key as handled.
            val gameOver = game.currentState as? GameOverState
            if (gameOver != null) gameOver.restart() else game.hud.toggle(keyCode != Keys.SPACE)
            true
        } else {
            // Unmatched keys go to the state, and false still reports them as unhandled.
            inputEvent.type = StageEventType.KeyDown
            inputEvent.keyCode = keyCode
            game.currentState.onInput(inputEvent)
            false
        }
    }

    /**
     * Stage-space width of x world units along y = 0 on the z = 0.5 plane; the first x is read
     * before the second call overwrites tempVector. For example, if one unit spans 40 stage units,
     * getUnitWidth(2) gives 80.
     */
    fun getUnitWidth(x: Float): Float {
        return abs(unproject2D(x, 0f).x - unproject2D(0f, 0f).x)
    }

    /**
     * Fixes z at 0.5, the same plane that screenToWorld intersects.
     */
    fun unproject2D(screenX: Float, screenY: Float): Vector3 {
        unproject3D(screenX, screenY, 0.5f)
        return tempVector
    }

    fun unproject3D(screenX: Float, screenY: Float, worldZ: Float): Vector3 {
        toStageCoords(tempVector.set(screenX, screenY, worldZ))
        return tempVector
    }

    /**
     * Converts a world point to screen pixels with the game camera, then to stage coordinates,
     * mutating and returning v.
     */
    fun toStageCoords(v: Vector3): Vector3 {
        game.camera.project(v)
        // The camera projection has its origin at the bottom left, so y is flipped against the
        // screen height before the viewport unprojects it.
        v.y = Gdx.graphics.height - v.y
        viewport.unproject(v)
        return v
    }

    /**
     * setPosition places the actor's bottom-left corner, not its centre, at the projected point.
     */
    fun placeActorAt(worldX: Float, worldY: Float, worldZ: Float, actor: Actor): Actor {
        unproject3D(worldX, worldY, worldZ)
        return actor.apply { setPosition(tempVector.x, tempVector.y) }
    }

    fun placeActorAtCenter(worldX: Float, worldY: Float, actor: Actor) =
        placeActorAt(worldX, worldY, 0.5f, actor)

    /**
     * w and h only choose between the landscape and portrait title arrangements.
     */
    fun layout(w: Int, h: Int) {
        setViewport(GameApp.viewport)

        // With a game width of 10, the grid spans world x from -5 to 5, because its top-right
        // corner is projected from (5, …) below.
        placeActorAtCenter(-game.width / 2, -game.height / 2, buttonTable)

        val topRight = unproject2D(game.width / 2, game.height / 2)
        buttonTable.width = topRight.x - buttonTable.x
        buttonTable.height = topRight.y - buttonTable.y
        // The grid's middle cell takes the whole span, which pushes the outer rows and columns to
        // the edges.
        bottomLeftCell.width(topRight.x - buttonTable.x)
        bottomLeftCell.height(topRight.y - buttonTable.y)

        when {
            w > h -> {
                // The pad is cleared and the container validated so its height is unpadded. That
                // height then becomes the left pad, and height plus label width becomes the pivot
                // for the 270-degree turn.
                titleGroup.isTransform = true
                titleGroup.rotation = 0f
                titleGroup.padLeft(0f)
                titleGroup.validate()
                titleGroup.padLeft(titleGroup.height)
                titleGroup.setOrigin(titleGroup.height + titleLabel.width, 0f)
                titleGroup.rotation = 270f
            }
            else -> {
                titleGroup.isTransform = false
                // Both branches zero the rotation and the left pad first, so switching to portrait clears the 270 from
                // landscape.
                titleGroup.rotation = 0f
                titleGroup.padLeft(0f)
            }
        }
    }

    // Intersects the pick ray with the plane z = 0.5, then lifts the result by 0.5 on z.
    fun screenToWorld(screenX: Int, screenY: Int): Vector3 =
        inputEvent.position
            .set(game.camera.getPickRay(screenX.toFloat(), screenY.toFloat()).direction)
            .scl((game.camera.position.z - 0.5f) / -inputEvent.position.z)
            .add(game.camera.position)
            .add(0f, 0f, 0.5f)

    fun placeUndo(x: Float, y: Float) {
        placeActorAtCenter(x, y, undoTable)
        // Projects the point 1.5 world units up and right; its offset from the new origin gives
        // the button size.
        val x0 = unproject2D(x + 1.5f, y + 1.5f)
        val buttonX = x0.x - undoTable.x
        val buttonY = x0.y - undoTable.y
        undoTable.setSize(buttonX, buttonY)
        // Relies on the undo KImageButton being the first of the children.
        val cell = (undoTable.children.first() as ImageButton).imageCell
        cell.width(buttonX)
        cell.height(buttonY)
        // Validating applies the new cell size before the final shift.
        undoTable.validate()

        // Takes a third of the negated offset. For example, buttonX 30 and buttonY -12 give
        // moveBy(-10, 4).
        undoTable.moveBy(-buttonX / 3f, -buttonY / 3f)
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // Only events no actor handled reach the state; both branches return false.
        if (!super.touchDown(screenX, screenY, pointer, button)) {
            // Fills inputEvent.position as the event's world point. For example, with the camera
            // at z 10.5 and a ray direction z of -1, the direction is scaled by 10 to reach z 0.5,
            // then lifted to 1.0.
            screenToWorld(screenX, screenY)
            inputEvent.type = StageEventType.TouchDown
            game.currentState.onInput(inputEvent)
            return false
        }
        return false
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // Same forwarding rule as touchDown, for releases.
        if (!super.touchUp(screenX, screenY, pointer, button)) {
            screenToWorld(screenX, screenY)
            inputEvent.type = StageEventType.TouchUp
            game.currentState.onInput(inputEvent)
            return false
        }
        return false
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        // Same forwarding rule as touchDown, for drags; no button is reported.
        if (!super.touchDragged(screenX, screenY, pointer)) {
            screenToWorld(screenX, screenY)
            inputEvent.type = StageEventType.TouchDrag
            game.currentState.onInput(inputEvent)
            return false
        }
        return false
    }
}
