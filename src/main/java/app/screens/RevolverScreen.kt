package app.screens

import app.game.LevelBanner
import app.game.SoundEffect
import app.game.TimedScoreReporter
import app.model.Difficulty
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
        restart()
    }

    override fun loadRules() = rules

    /** A fresh game that starts with the tutorial. */
    fun beginTutorial(): RevolverScreen {
        setTutorial(Tutorial(this))
        restart()
        return this
    }

    /** Raises the level once enough pieces are placed on this one. */
    fun tryAdvanceLevel() {
        if (difficulty.placed >= Difficulty.PIECES_PER_LEVEL) advanceLevel()
    }

    fun advanceLevel() {
        difficulty.level++
        difficulty.placed = 0
        banner.setLevel(difficulty.level, true)
        SoundEffect.levelup.play()
    }

    override fun shapeCount() = difficulty.shapeCount(super.shapeCount())

    override fun randomizeNextShape() {
        difficulty.placed++
        super.randomizeNextShape()
    }

    override fun restart() {
        difficulty.level = 0
        difficulty.placed = 0
        super.restart()
        difficulty.placed = 0
        banner.setLevel(0, false)
    }

    override fun onHide() {
        super.onHide()
        banner.setLevel(difficulty.level, false)
    }
}
