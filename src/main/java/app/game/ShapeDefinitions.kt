/*
 * Reads the whole internal asset file as one string on every call, with nothing cached.
 */
package app.game

import com.badlogic.gdx.Gdx

/**
 * The shapes of the game as text, from the asset "shapes": one shape a block of lines, blocks
 * separated by blank lines, any character but a space a filled cell.
 */
object ShapeDefinitions {
    fun text(): String = Gdx.files.internal("shapes").readString()
}
