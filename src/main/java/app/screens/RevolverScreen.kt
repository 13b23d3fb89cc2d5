/*
 * A Revolver game. A Difficulty counts deals and raises levels, a banner in the stage's top-left
 * cell shows the level, and the dealer avoids the shapes in play. Each deal raises dealt;
 * tryAdvanceLevel may then raise the level and replace the piece just dealt with the shape the new
 * level brings in. The tutorial deals its own shapes and skips the level check.
 */
package app.screens

import app.game.LevelBanner
import app.game.SoundEffect
import app.game.TimedScoreReporter
import app.model.Difficulty
import com.badlogic.gdx.math.MathUtils
import com.melrifen.tetrocrate.tutorial.Tutorial

/**
 * The Revolver mode: levels that bring new shapes as pieces are placed, and the tutorial on a
 * first launch.
 */
class RevolverScreen(rows: Int, cols: Int) : GameScreen(rows, cols) {
    constructor() : this(10, 10)

    override val screenName: String get() = "revolver"

    val difficulty = Difficulty()

    @Transient
    private val rules = TimedScoreReporter()

    @Transient
    private val banner = LevelBanner()

    init {
        inputProcessor.topLeftCell.setActor(banner)
        // restart runs after the banner is in its cell, because restart sets the banner's level.
        restart()
    }

    override fun loadRules() = rules

    /** A fresh game that starts with the tutorial. */
    fun beginTutorial(): RevolverScreen {
        tutorial = Tutorial(this)
        restart()
        return this
    }

    /** Raises the level when the deal just counted ends this one; the tutorial deals its own. */
    fun tryAdvanceLevel() {
        // super.shapeCount() is the full size of the set, so levelEnds can tell whether any shape
        // is left to bring in.
        if (tutorial == null && difficulty.levelEnds(super.shapeCount())) advanceLevel()
    }

    fun advanceLevel() {
        difficulty.level++
        // The shape the level brings in is dealt as the next piece at once.
        nextShape.setShapeIndex(shapeCount() - 1).withAngle(0f)
        banner.setLevel(difficulty.level, true)
        SoundEffect.levelup.play()
    }

    override fun shapeCount() = difficulty.shapeCount(super.shapeCount())

    /**
     * Deals no shape equal to the current or the next piece's; from level 7 on, the first seven
     * shapes are dealt again only half the time.
     */
    override fun randomizeNextShape() {
        // Counted before the tutorial check, so tutorial deals count too.
        difficulty.dealt++
        if (tutorial != null) return super.randomizeNextShape()
        var index: Int
        // Both pieces' indexes are rejected, so at least three shapes must be in play; level 0
        // already has seven.
        do index = MathUtils.random(shapeCount() - 1)
        while (index == shape.shapeIndex || index == nextShape.shapeIndex ||
            index < Difficulty.FIRST_SHAPES && difficulty.level >= 7 && MathUtils.randomBoolean())
        nextShape.setShapeIndex(index).withAngle(0f)
        tryAdvanceLevel()
    }

    override fun restart() {
        // Level and count are zeroed before super.restart deals the two starting pieces, which
        // brings dealt to 2.
        difficulty.level = 0
        difficulty.dealt = 0
        super.restart()
        banner.setLevel(0, false)
    }

    override fun onHide() {
        super.onHide()
        // The banner is set without its flag, so it shows the level that was restored.
        banner.setLevel(difficulty.level, false)
    }
}
