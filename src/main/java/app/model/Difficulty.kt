/*
 * Holds the Revolver level and deal count: shapeCount caps the shapes in play, and levelEnds tells
 * the screen when to raise the level.
 */
package app.model

import kotlin.math.min

/**
 * The Revolver level and the shapes dealt in this game; the shapes in play grow with the level.
 */
class Difficulty {
    var level = 0
    /**
     * Every deal adds one. At level 0 the share is 16, so the level ends once dealt reaches 18; at
     * level 1 the share is 32.
     */
    var dealt = 0

    /** Level 0 deals the first seven shapes of the set, and each level brings in the next one. */
    fun shapeCount(shapes: Int) = min(shapes, FIRST_SHAPES + level)

    /**
     * Whether the deal just counted ends this level: the count before it had passed the level's
     * share, and a shape of the [shapes] is left to bring in.
     */
    fun levelEnds(shapes: Int) =
        dealt - 1 > (level + 1) * 16 + level * level / 10 + level * level * level / 21 && FIRST_SHAPES + level < shapes

    companion object {
        const val FIRST_SHAPES = 7
    }
}
