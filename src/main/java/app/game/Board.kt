/*
 * Holds a rows-by-cols grid of cells in row-major order (index = row * cols + col), places and
 * removes pieces, tests where they fit, and clears full rows and columns. Piece coordinates are
 * relative to the board centre: a vertex at px + v.x maps to column cols / 2 + px + v.x, rounded.
 * Clearing takes two calls. clearFullLines marks the full lines and computes per-line shifts into
 * markedRows, markedCols, shiftRows and shiftCols. clearMarkedLines then empties the marked lines,
 * slides the surviving cells toward the centre and resets that shared state.
 */
package app.game

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array as GdxArray
import com.badlogic.gdx.utils.IntArray as GdxIntArray
import com.badlogic.gdx.utils.Pool
import com.badlogic.gdx.utils.IntSet
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import java.util.Arrays

class Board() : RenderableProvider {
    lateinit var grid: Array<BoardCell>
    lateinit var markedRows: IntSet
    lateinit var markedCols: IntSet
    lateinit var shiftRows: IntArray
    lateinit var shiftCols: IntArray
    @Transient
    private val cellIndices = GdxIntArray(10 * 10)
    var rows: Int = 0
        private set
    var cols: Int = 0
        private set

    constructor(rows: Int, cols: Int) : this() {
        this.rows = rows
        this.cols = cols
        grid = Array(rows * cols) { BoardCell() }

        markedRows = IntSet()
        markedCols = IntSet()
        shiftRows = IntArray(rows)
        shiftCols = IntArray(cols)
    }

    /**
     * Only filled cells add a renderable, so empty cells cost nothing to draw.
     */
    override fun getRenderables(renderables: GdxArray<Renderable>, pool: Pool<Renderable>) {
        for (cell in grid) {
            if (cell.isFilled())
                cell.instance.getRenderables(renderables, pool)
        }
    }

    fun resetCells() {
        for (cell in grid)
            cell.reset()
    }

    /**
     * Copies every cell's index, resets all cells, then writes each surviving index to its shifted
     * cell. On an 8-row board with row 2 marked, rows 1 and 0 have shift 1, so they move to rows 2
     * and 1 and row 0 ends empty.
     */
    fun clearMarkedLines() {
        cellIndices.clear()
        for (cell in grid) {
            cellIndices.add(cell.index)
            cell.reset()
        }
        for (i in 0 until grid.size) {
            val row = i / cols
            val col = i % cols
            // Rows and columns that are marked are never written back, so they stay empty
            // after the reset above.
            if (!markedRows.contains(row) && !markedCols.contains(col)) {
                val newRow = row + shiftRows[row]
                val newCol = col + shiftCols[col]
                grid[newRow * cols + newCol].index = cellIndices.get(i)
            }
        }
        markedRows.clear()
        markedCols.clear()
        Arrays.fill(shiftRows, 0)
        Arrays.fill(shiftCols, 0)
        updateCellPositions()
    }

    /**
     * cols / 2 is integer division, so on an 8-wide board a vertex at px + v.x = 0.5 gives
     * Math.round(4.5) = 5. Any vertex off the board or on a filled cell fails the whole piece.
     */
    fun fitsAt(vertices: GdxArray<Vector2>, px: Float, py: Float): Boolean {
        for (v in vertices) {
            val cx = Math.round(cols / 2 + px + v.x)
            val cy = Math.round(rows / 2 + py + v.y)
            if (cx < 0) return false
            if (cx > cols - 1 || cy < 0 || cy > rows - 1) return false
            val index = cy * cols + cx
            if (index < 0 || index >= grid.size) return false
            if (grid[index].isFilled()) return false
        }
        return true
    }

    fun fits(shape: Piece): Boolean {
        return fitsAt(shape.rotatedShape, shape.position.x, shape.position.y)
    }

    /**
     * Tries every cell as the origin, with px = col - cols / 2, so the vertex lands on column col
     * + v.x. The angle defaults to the piece's current angle, rounded.
     */
    fun noFitForAngle(shape: Piece, angle: Int = Math.round(shape.angle)): Boolean {
        for (i in 0 until grid.size) {
            val row = i / cols
            val col = i % cols
            val shapePolygons = shape.shapes.getRotated(shape.shapeIndex, angle)
            if (fitsAt(shapePolygons, (col - cols / 2).toFloat(), (row - rows / 2).toFloat()))
                return false
        }
        return true
    }

    /**
     * With checkAngles set, the piece is tested at 0, 90, 180 and 270 degrees, and one angle that
     * fits anywhere is enough to return false.
     */
    fun noFitAnywhere(shape: Piece, checkAngles: Boolean): Boolean {
        if (checkAngles) {
            for (i in 0..3) {
                if (!noFitForAngle(shape, i * 90))
                    return false
            }
        } else {
            if (!noFitForAngle(shape)) {
                return false
            }
        }
        return true
    }

    // The cells, as the states and score reporters read them.
    val cells get() = grid

    val markedRowCount: Int get() {
        return markedRows.size
    }

    val markedColCount: Int get() {
        return markedCols.size
    }

    val markedCount: Int get() {
        return markedRowCount + markedColCount
    }

    /**
     * Each line is first marked and then unmarked as soon as one empty cell is found. The result
     * counts rows plus columns, so a cell lying in both a full row and a full column counts toward
     * both.
     */
    fun clearFullLines(): Int {
        for (row in 0 until rows) {
            markedRows.add(row)
        }
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                if (grid[cols * row + col].isEmpty()) {
                    markedRows.remove(row)
                }
            }
        }

        for (col in 0 until cols) {
            markedCols.add(col)
        }
        for (col in 0 until cols) {
            for (row in 0 until rows) {
                if (grid[cols * row + col].isEmpty()) {
                    markedCols.remove(col)
                }
            }
        }
        // The lower half runs from rows / 2 - 1 down to 0, and the upper half runs from rows / 2
        // up to rows - 1.
        accumulateShifts(rows / 2 - 1, -1, shiftRows, markedRows)
        accumulateShifts(rows / 2, rows, shiftRows, markedRows)

        accumulateShifts(cols / 2 - 1, -1, shiftCols, markedCols)
        accumulateShifts(cols / 2, cols, shiftCols, markedCols)
        return markedCount
    }

    // Walks from the middle outward and stores, per line, the signed count of marked lines passed so far
    private fun accumulateShifts(
            from: Int, to: Int, shifts: IntArray, marks: IntSet
    ) {
        var count = 0
        // Below the centre, step is 1 and i walks downward, so the shifts are positive and move
        // lines up. Above the centre, step is -1, so the shifts are negative and move lines down.
        val step = if (from > to) 1 else -1
        var i = from
        while (i != to) {
            if (marks.contains(i))
                count += step
            // A marked line's own entry already counts that line, but clearMarkedLines never
            // writes marked lines, so only the lines beyond it use the value.
            shifts[i] = count
            i -= step
        }
    }

    /**
     * Assumes fits(shape) was true, because the grid index is computed without bounds checks.
     */
    fun placeShape(shape: Piece) {
        for (v in shape.rotatedShape) {
            val cx = Math.round(cols / 2 + shape.position.x + v.x)
            val cy = Math.round(rows / 2 + shape.position.y + v.y)
            val cell = grid[cy * cols + cx]
            // Centres the board on the origin: cell 0 of an 8-wide board sits at x = -3.5.
            cell.instance.transform.setToTranslation(cx - (cols - 1) / 2.0f, cy - (rows - 1) / 2.0f, 0.0f)
            cell.index = shape.shapeIndex
            cell.applyColor()
        }
    }

    /**
     * Uses the same rounding as placeShape, so it empties exactly the cells that placeShape
     * filled, as long as the piece's position and rotation have not changed.
     */
    fun removeShape(shape: Piece) {
        for (v in shape.rotatedShape) {
            val cx = Math.round(cols / 2 + shape.position.x + v.x)
            val cy = Math.round(rows / 2 + shape.position.y + v.y)
            grid[cy * cols + cx].reset()
        }
    }

    fun updateCellPositions() {
        val lastIndex = grid.size - 1
        for (index in 0..lastIndex) {
            val x = index % cols
            val y = index / cols
            grid[index].apply {
                // The position is set before applyColor because applyColor reads instance.transform.
                instance.transform?.setToTranslation(x - (cols - 1) / 2.0f, y - (rows - 1) / 2.0f, 0.0f)
                applyColor()
            }
        }
    }
}
