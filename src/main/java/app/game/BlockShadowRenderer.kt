/*
 * Draws a piece's shadow once its progress reaches 1. It draws one shadow-colored square for each
 * cell of the rotated shape, scaled by a zoom taken from the camera height and clipped to a rows
 * by cols area centered on the origin.
 */
package app.game

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import app.ui.createSizedSprite
import kotlin.math.max
import kotlin.math.min

class BlockShadowRenderer {

    @Transient
    private val sprite: Sprite = createSizedSprite("white", 1f)

    private fun clampVertex(vs: FloatArray, i: Int, c: Float) {
        vs[i] = max(min(vs[i], c / 2f), -c / 2f)
    }

    fun drawShadow(batch: Batch, camera: Camera, shape: Piece, rows: Int, cols: Int) {
        if (shape.progress < 1f) return

        // With the camera at z 10, zoom is 9.5 / 10 = 0.95, so 10 columns become 9.5 wide and
        // clampVertex keeps x inside ±4.75.
        val zoom = (camera.position.z - 0.5f) / camera.position.z
        val height = rows * zoom
        val width = cols * zoom

        sprite.setScale(zoom)
        sprite.setColor(Theme.color.shadowColor)
        for (vector in shape.rotatedShape) {
            sprite.setCenter((shape.position.x + vector.x + 0.5f) * zoom, (shape.position.y + vector.y + 0.5f) * zoom) // apply scale
            sprite.rotation = shape.angle

            // keep vertices inside bounds
            val vertices = sprite.vertices
            // Indices 0/1, 5/6, 10/11 and 15/16 are the x and y of the four corners in libGDX's
            // five-floats-per-vertex layout, and the draw below uses this edited array.
            clampVertex(vertices, 0, width)
            clampVertex(vertices, 1, height)

            clampVertex(vertices, 5, width)
            clampVertex(vertices, 6, height)

            clampVertex(vertices, 10, width)
            clampVertex(vertices, 11, height)

            clampVertex(vertices, 15, width)
            clampVertex(vertices, 16, height)

            sprite.draw(batch)
        }
    }
}
