/*
 * Parses a text description of piece shapes into centred cell lists and serves them rotated to any
 * angle. Shapes are separated by blank lines, and each Shape turns its characters into
 * coordinates, centres them and flips y once when built. rotate rewrites one array per shape from
 * its cells on every call, so an earlier result changes under its caller. Loader lets an
 * AssetManager build the set from a file: loadAsync parses, then loadSync hands the result over
 * and forgets it.
 */
package app.game

import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetLoaderParameters
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import kotlin.math.max

class ShapeSet(content: String = ShapeDefinitions.text()) {

	class Shape(s: String) {
		val cells = Array<Vector2>(8)
		/**
		 * One copy per cell, reused by every rotate call.
		 */
		private val rotatedCells = Array<Vector2>(8)

		init {
			var x = 0
			var y = 0
			// Ends as one past the last column of the widest line.
			var maxX = 0

			// Any character other than a space, carriage return or newline is a filled cell at
			// (column, line).
			for(ch in s) {
				when(ch) {
					'\n' -> {
						y += 1
						x = 0
					}
					' ' -> x += 1
					'\r' -> {}
					else -> {
						cells.add(Vector2(x.toFloat(), y.toFloat()))
						x++
					}
				}
				maxX = max(x, maxX)
			}
			// A trailing newline leaves y one past the last line. The centring below moves the
			// cells themselves, e.g. "##\n##" gives maxX 2 and y 1, so the cells shift by (1, 0)
			// and flip to (-1,0), (0,0), (-1,-1), (0,-1).
			if(x == 0) y--
			// Centre the cells (integer halves) and flip the y axis
			cells.iterator()
				.forEach { rotatedCells.add(Vector2(it.sub((maxX / 2).toFloat(), (y / 2).toFloat()).scl(1f, -1f))) }
		}

		/**
		 * Angles off a quarter turn give fractional cell offsets.
		 */
		fun rotate(angle: Float): Array<Vector2> {
			cells.forEachIndexed {
				i, cell ->
				rotatedCells.get(i).set(cell).rotateDeg(angle)
			}
			return rotatedCells
		}
	}

	private val shapeList: Array<Shape> = Array<Shape>(true, 16, Shape::class.java).apply {
		// Two or more line breaks end a shape; empty trailing pieces from a file ending in blank
		// lines are dropped.
		val shapes : List<String> = content.split(Regex("(\\r?\\n){2,}"))
			.dropLastWhile { it.isEmpty() }
		addAll(*shapes
			.map { Shape(it) }
			.toTypedArray())
	}

	val shapes: Array<Shape> get() = shapeList

	fun getCellCount(shapeIndex: Int): Int = shapeList.get(shapeIndex).cells.size

	fun getRotatedCells(shapeIndex: Int, angle: Float): Array<Vector2> {
		return shapeList.get(shapeIndex).rotate(angle)
	}

	fun getRotated(shapeIndex: Int, angle: Int) = getRotatedCells(shapeIndex, angle.toFloat())


	class Loader(resolver: FileHandleResolver) : AsynchronousAssetLoader<ShapeSet, Loader.Parameters>(resolver) {
		private var shapeSet: ShapeSet? = null

		override fun getDependencies(fileName: String?, file: FileHandle?, parameter: Parameters?): Array<AssetDescriptor<*>>? = null

		override fun loadAsync(manager: AssetManager, fileName: String, file: FileHandle, parameter: Parameters?) {
			// libGDX runs loadAsync off the rendering thread and loadSync on it afterwards, so the
			// parsed set waits in this field between the two.
			shapeSet = ShapeSet(file.readString())
		}

		override fun loadSync(manager: AssetManager, fileName: String, file: FileHandle, parameter: Parameters?): ShapeSet {
			val shapeSet = this.shapeSet
			// Cleared so the loader keeps no reference once the manager owns the set.
			this.shapeSet = null
			return shapeSet!!
		}

		class Parameters: AssetLoaderParameters<ShapeSet>()
	}
}
