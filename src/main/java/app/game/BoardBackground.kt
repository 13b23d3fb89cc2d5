/*
 * Draws the board background with a libGDX Batch. When the theme's tile scale is zero it draws
 * thin grid lines; otherwise it draws coloured tile sprites with an optional border. draw must run
 * first each frame, because it stores rows, cols and the two scale factors that the other draw
 * methods read. Border cells reuse the tile sprite: drawCell lays out a larger, shifted tile and
 * saves four outer vertex components into savedValues and savedIndices. It then lays out the
 * normal tile and writes those components back, so the tile's outer side stretches outward.
 */
package app.game

import app.ui.createSizedSprite
import app.ui.loadSizedSprite
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite

class BoardBackground {
    @Transient
    private val savedValues = FloatArray(4)
    @Transient
    private val savedIndices = IntArray(4)

    @Transient
    lateinit var square: Sprite
    @Transient
    private val lightTile: Sprite = createSizedSprite("white", 1f, .055f)
    @Transient
    private val darkTile: Sprite = createSizedSprite("white", .055f, 1f)
    @Transient
    private val cache: BlockShadowRenderer = BlockShadowRenderer()
    @Transient
    private var theme: String? = null
    private var rows: Int = 0
    private var cols: Int = 0
    private var scale: Float = 0f
    private var bigScale: Float = 0f

    private fun saveVertices(
            v: FloatArray,
            index0: Int,
            index1: Int,
            index2: Int,
            index3: Int
    ) {
        savedValues[0] = v[index0]
        savedIndices[0] = index0
        savedValues[1] = v[index1]
        savedIndices[1] = index1
        savedValues[2] = v[index2]
        savedIndices[2] = index2
        savedValues[3] = v[index3]
        savedIndices[3] = index3
    }

    private fun restoreVertices(v: FloatArray) {
        for (index in 0..3) {
            v[savedIndices[index]] = savedValues[index]
        }
    }

    /**
     * When rows is even, rows * row is even, so this reduces to col % 2 == row % 2 and gives a
     * checkerboard. For example, with rows = 8, row 1 and col 1 give 9 % 2 = 1, which equals 1, so
     * the cell is primary.
     */
    fun cellColor(row: Int, col: Int): Color {
        return if (((rows * row + col) % 2 == row % 2)) {
            Theme.color.primary
        } else {
            Theme.color.secondary
        }
    }

    fun draw(batch: Batch, camera: Camera, boardRows: Int, boardCols: Int) {
        rows = boardRows
        cols = boardCols
        val screenSize = camera.position.z
        // camera z sets both factors. With z = 10, scale is 0.95 and bigScale is 1.05.
        scale = (screenSize - 0.5f) / screenSize
        bigScale = (screenSize + 0.5f) / screenSize
        if (Theme.board.tileScale == 0f) {
            drawGrid(batch)
        } else {
            drawCells(batch)
        }
    }

    /**
     * lightTile is a horizontal strip and darkTile a vertical one. The loops run to rows and cols
     * inclusive so the closing edges are drawn, and each horizontal strip is centred half a cell
     * right of its vertical line.
     */
    fun drawGrid(batch: Batch) {
        lightTile.color = Theme.color.primary
        lightTile.setScale(scale)
        darkTile.color = Theme.color.primary
        darkTile.setScale(scale)
        for (row in 0..rows) {
            for (col in 0..cols) {
                if (col < cols) {
                    lightTile.setCenter(scale * (col - cols * .5f) + .5f, scale * (row - rows * .5f))
                    lightTile.draw(batch)
                }
                if (row < rows) {
                    darkTile.setCenter(scale * (col - cols * .5f), scale * (row - rows * .5f) + .5f)
                    darkTile.draw(batch)
                }
            }
        }
    }

    /**
     * Each call names the x and y components of the two sprite vertices on the outer edge. The
     * positions -1 and cols (or rows) lie one cell outside the board.
     */
    fun drawBorder(batch: Batch, alpha: Float) {
        // In a Sprite's 20-float vertex array, each vertex takes five floats in the order
        // bottom-left, top-left, top-right, bottom-right. So 0/1, 5/6, 10/11 and 15/16 are the x
        // and y components of those four vertices.
        for (row in 0 until rows) {
            // Left
            drawCell(batch, alpha, row, -1, 0, 1, 5, 6)
            // Right
            drawCell(batch, alpha, row, cols, 15, 16, 10, 11)
        }

        for (col in 0 until cols) {
            // Bottom
            drawCell(batch, alpha, -1, col, 0, 1, 15, 16)
            // Top
            drawCell(batch, alpha, rows, col, 5, 6, 10, 11)
        }
    }


    /**
     * updateSquareTexture must run first, because square is lateinit and drawBorder reuses it.
     */
    fun drawCells(batch: Batch) {
        updateSquareTexture()
        square.setScale(scale * Theme.board.tileScale)
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                var cx = scale * (col - cols * .5f + .5f)
                var cy = scale * (row - rows * .5f + .5f)
                square.setCenter(cx, cy)
                square.color = cellColor(row, col)
                square.draw(batch)
            }
        }
        if (Theme.board.borderAlpha > 0) {
            drawBorder(batch, Theme.board.borderAlpha)
        }
    }

    fun updateSquareTexture() {
        // This compares references with !==, so a new but equal name string also reloads the
        // sprite.
        if (theme == null || theme !== Theme.board.tileSprite) {
            val name = Theme.board.tileSprite
            square = loadSizedSprite(name, 1f)
            theme = name
        }
    }

    fun drawCell(batch: Batch, alpha: Float, row: Int, col: Int, index0: Int, index1: Int, index2: Int, index3: Int) {
        var cx = col - cols * .5f + .5f
        var cy = row - rows * .5f + .5f
        // For tile scales below 1, the offset is the fourth root, so a tile scale of 0.5 gives
        // about 0.84.
        val cornerScale = if (Theme.board.tileScale < 1f) {
            Math.pow(Theme.board.tileScale.toDouble(), 0.25).toFloat()
        } else {
            bigScale
        }
        // The offset pushes the enlarged tile back toward the board: cells past the right or top
        // edge shift negative, and cells before the left or bottom edge shift positive.
        val ox = when {
            col >= cols -> -cornerScale
            col < 0 -> cornerScale
            else -> 0f
        }
        val oy = when {
            row >= rows -> -cornerScale
            row < 0 -> cornerScale
            else -> 0f
        }

        var s = square

        // The chosen corners are taken from an enlarged, shifted tile and moved onto the normal one
        s.setScale(bigScale * Theme.board.tileScale)
        s.setCenter(cx * bigScale + ox, bigScale * cy + oy)

        var v = s.vertices

        saveVertices(v, index0, index1, index2, index3)

        s.setScale(scale * Theme.board.tileScale)
        s.setCenter(cx * scale, cy * scale)

        v = s.vertices
        restoreVertices(v)

        s.color = cellColor(row, col)
        // The border alpha multiplies the theme colour's own alpha.
        s.setAlpha(s.color.a * alpha)
        s.draw(batch)
    }
}
