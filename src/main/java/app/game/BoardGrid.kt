/*
 * Draws an outline around the selected piece's cells and tests that piece against other shapes.
 * All methods share one scratch IntSet of integer cell keys: render fills it with outline edges
 * and reads it back while drawing, while overlapsShape and fitsShape each clear and refill it with
 * cell positions, so no result carries over between calls. getCells supplies the piece's cells
 * from the shared shape set using selectedIndex and scale, and cursorPosition shifts them on the
 * board.
 */
package app.game

import analytics.GameApp
import app.ui.loadSizedSprite
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.IntSet

class BoardGrid {
    val cursorPosition = Vector3()
    @Transient
    private val highlightSprite = loadSizedSprite("highlight", 0.3f, 1.0625f)
    @Transient
    private val cellSet = IntSet()
    var scale = 0f
    var selectedIndex = -1

    fun getCells() = GameApp.assets.shapeSet.getRotatedCells(selectedIndex, scale)

    /** The angle of the highlighted cells. */
    fun setScale(angle: Int) {
        scale = angle.toFloat()
    }

    fun render(batch: Batch, camera: Camera) {
        // Only while a piece is selected
        if (selectedIndex >= 0) {
            val boardSize = camera.position.z
            // Shrinks the sprite slightly relative to the camera's z: with z = 8, cSize = 7.5 / 8
            // = 0.9375.
            val cSize = (boardSize - .5f) / boardSize

            highlightSprite.setScale(cSize)
            highlightSprite.setColor(Theme.color.highlight)

            // Keep only the outline edges: an edge shared by two cells is toggled twice.
            cellSet.clear()

            // Edge midpoints sit on half coordinates, which toggleCell doubles to whole numbers
            // before keying.
            getCells().forEach {
                toggleCell(it.x - .5f, it.y)
                toggleCell(it.x + .5f, it.y)
                toggleCell(it.x, it.y - .5f)
                toggleCell(it.x, it.y + .5f)
            }

            // Draw a highlight on every outline edge
            getCells().forEach {
                // Rotation 0 for the left and right edges, 90 for the bottom and top edges.
                highlightSprite.rotation = 0f
                drawHighlight(batch, it.x - .5f, it.y, cSize)
                drawHighlight(batch, it.x + .5f, it.y, cSize)
                highlightSprite.rotation = 90f
                drawHighlight(batch, it.x, it.y - .5f, cSize)
                drawHighlight(batch, it.x, it.y + .5f, cSize)
            }
        }
    }

    fun drawHighlight(batch: Batch, x: Float, y: Float, scale: Float) {
        // Only edges still in the set after the toggle pass are drawn, each centered at the
        // cursor-shifted midpoint plus half a cell, scaled by cSize.
        if (cellSet.contains(cellKey(x * 2, y * 2))) {
            highlightSprite.setCenter(
                    (cursorPosition.x + x + .5f) * scale,
                    (cursorPosition.y + y + .5f) * scale)
            highlightSprite.draw(batch)
        }
    }

    fun overlapsShape(shape: Piece): Boolean {
        // check if every cell of the shape lies on a cell of the selected piece.
        cellSet.clear()
        getCells().forEach {
            cellSet.add(cellKey(
                    cursorPosition.x + it.x,
                    cursorPosition.y + it.y))
        }
        // True only if each shape cell, placed at shape.target, matches a selected cell placed at
        // cursorPosition; an empty shape gives true.
        return shape.shape.all {
            cellSet.contains(cellKey(
                    shape.target.x + it.x,
                    shape.target.y + it.y))
        }
    }

    fun fitsShape(shape: Piece): Boolean {
        // check if the selected piece can fit the other.
        val cells = getCells()

        cellSet.clear()

        // Shifting both cell lists so their smallest x and y become 0 compares the outlines
        // wherever they sit, e.g. (3,4),(4,4) becomes (0,0),(1,0); an empty list falls back to 0.
        val minCellX = cells.minBy { it.x }?.x ?: 0f
        val minCellY = cells.minBy { it.y }?.y ?: 0f

        cells.forEach {
            cellSet.add(cellKey(
                    it.x - minCellX,
                    it.y - minCellY))
        }

        val shapeCells = shape.shape

        val minShapeX = shapeCells.minBy { it.x }?.x ?: 0f
        val minShapeY = shapeCells.minBy { it.y }?.y ?: 0f

        return shapeCells.all {
            cellSet.contains(cellKey(
                    it.x - minShapeX,
                    it.y - minShapeY))
        }
    }

    /**
     * Packs a position into one Int, e.g. x = 2, y = 1 gives 99 + 2 = 101.
     */
    fun cellKey(x: Float, y: Float) = Math.round(y * 99) + Math.round(x)

    fun toggleCell(x: Float, y: Float): Boolean {
        // Doubling turns an edge at x = 1.5 into key input 3; the return value is whatever add or
        // remove returns.
        val key = cellKey(x * 2, y * 2)
        return if (cellSet.contains(key)) {
            cellSet.remove(key)
        } else {
            cellSet.add(key)
        }
    }
}
