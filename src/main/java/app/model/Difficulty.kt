package app.model

import kotlin.math.min

/**
 * The Revolver level: pieces placed on it, and the shapes in play, which grow with the level.
 */
class Difficulty {
    var level = 0
    var placed = 0

    /** The first shapes of the set come in on level 0, more with each level. */
    fun shapeCount(shapes: Int) = min(shapes, FIRST_SHAPES + level * NEW_SHAPES)

    companion object {
        const val PIECES_PER_LEVEL = 25
        const val FIRST_SHAPES = 8
        const val NEW_SHAPES = 3
    }
}
