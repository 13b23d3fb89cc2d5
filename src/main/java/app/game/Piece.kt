/*
 * Turns a shape from the shared ShapeSet into an animated game piece whose position, angle and
 * scale are driven by tweens through ShapeAccessor. Moves and turns round the position to whole
 * cells, clamp it with clampToBoard so every cell stays on the board, then tween toward it,
 * leaving the result in target. updateBlocks lays out one BoardCell per rotated cell, and
 * getRenderables draws those blocks, so updateBlocks must run first. Cell lists come from one
 * array per shape that each lookup overwrites, and center and centroid share one scratch vector.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Pool
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager
import aurelienribon.tweenengine.equations.Back
import aurelienribon.tweenengine.equations.Cubic
import aurelienribon.tweenengine.equations.Linear
import aurelienribon.tweenengine.equations.Quad
import tween.accessors.ShapeAccessor
import kotlin.math.abs
import kotlin.math.min

class Piece : RenderableProvider {
	@Transient
	val shapes = GameApp.assets.shapeSet

	var shapeIndex : Int = 0
		private set

	var angle = 0f
	var scale = 1f
	/**
	 * z is 1 while in play; a push turn tweens it to 0, and containsTouch ignores touches once it
	 * reaches 2.
	 */
	val position = Vector3(0f, 0f, 1f)
	val origin = Vector3()
	/**
	 * Grown by updateBlocks and never shrunk.
	 */
	private val blocks = Array<BoardCell>(16)

	var visible = true

	/**
	 * Last destination set by moveTo or clampToBoard; the turn methods fill it in place and pass
	 * it back as the move target.
	 */
	val target = Vector3()
	@Transient
	private val scratch = Vector3()

	fun rotateWithTween(tween: TweenManager, rows : Int, cols : Int, push: Boolean = false): Piece {
		val target = clampTarget(this.target.set(
			Math.round(position.x).toFloat(),
			Math.round(position.y).toFloat(), if(push) 0f else 1f),
			rows, cols)
		moveTo(tween, target)
		// Nearest quarter turn; e.g. angle 100 snaps to 90 and the turn takes 10 / 128 / speed
		// seconds.
		val angle = (Math.round(this@Piece.angle / 90) * 90).toFloat()
		Tween.to(this, ShapeAccessor.rotationType, abs(this@Piece.angle - angle) / 128 / GameApp.preferences.speed)
			.target(angle)
			.ease(Back.INOUT)
			.start(tween)
		return this
	}

	fun moveTo(tween: TweenManager, destination: Vector3) : Piece {
		val distance = position.dst(this.target.set(destination))
		// Distance is capped at 1, so any move of a cell or more takes 0.33 / speed seconds; 0.5
		// cells at speed 1 takes 0.165 s.
		val time = min(distance, 1f) * 0.33f / GameApp.preferences.speed
		val interpolation = if (distance > 5f || GameApp.preferences.speed > 2f) Cubic.OUT else Back.INOUT
		Tween.to(this, ShapeAccessor.positionType, time)
			.target(this.target.x, this.target.y, this.target.z)
			.ease(interpolation)
			.start(tween)
		return this
	}

	fun reset(rows : Int, cols : Int) {
		snapAngle()
		clampTarget(position.set(
			Math.round(position.x).toFloat(),
			Math.round(position.y).toFloat(), 1f),
			rows, cols)
	}

	fun containsTouch(touch: Vector3): Boolean {
		if(position.z >= 2) return false
		rotatedShape.forEach {
			cell ->
			val x = position.x + 0.5f + cell.x * scale
			val y = position.y + 0.5f + cell.y * scale
			if(abs(x - touch.x) < (0.9f + abs(x / 15)) * scale
					&& abs(y - touch.y) < (0.9f + abs(y / 15)) * scale) {
				return true
			}
		}
		return false
	}

	fun updateBlocks() {
		rotatedShape.forEachIndexed {
			i, cell ->
			if(blocks.size <= i) blocks.add(BoardCell())
			blocks[i].run {
				index = shapeIndex
				applyColor()
				// Smaller pieces sink, e.g. scale 0.4 lowers z by 1.0; the final rotate turns each
				// cube about its own centre after it is moved to its cell.
				instance.transform
					.setToTranslation(position.x + 0.5f, position.y + 0.5f, position.z - (1 - scale) * 1.667f)
					.scale(scale, scale, scale * scale)
					.translate(cell.x, cell.y, 0f)
					.rotate(0f, 0f, 1f, angle)
			}
		}
	}

	override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) {
		if(visible) {
			// Indexes blocks by cell, so blocks must already hold at least as many entries as the
			// shape has cells.
			rotatedShape.forEachIndexed {
				i, _ ->
				blocks[i].run {
					if(isFilled()) {
						applyColor()
						instance.getRenderables(renderables, pool)
					}
				}
			}
		}
	}

	fun clampTarget(target: Vector3, rows : Int, cols : Int) = clampToBoard(target, 0, rows, cols)

	fun clampToBoard(target: Vector3, direction: Int, rows : Int, cols : Int) : Vector3 {
		// Orientation after direction quarter turns; e.g. angle 90 with direction 1 clamps the
		// shape as it sits at 0 degrees.
		val rotation = (Math.round((angle - 90*direction) / 90) * 90).toFloat()
		shapes.getRotatedCells(shapeIndex, rotation)
			.forEach {
				// The board spans -cols/2 to cols/2 - 1 across (cols 8: -4 to 3), likewise for
				// rows; any cell outside pushes target back by its overshoot.
				cell -> val left = -cols / 2f
				val right = cols / 2f - 1f
				val top = rows / 2f - 1f
				val bottom = -rows / 2f
				if(target.x + cell.x < left) target.x = left - cell.x
				if(target.x + cell.x > right) target.x = right - cell.x
				if(target.y + cell.y > top) target.y = top - cell.y
				if(target.y + cell.y < bottom) target.y = bottom - cell.y
			}

		// Copied into target as well, so callers passing another vector still update it.
		this@Piece.target.set(target)
		return target
	}

	fun snapAngle() {
		angle = getSnappedAngle()
	}

	val center: Vector3 get() {
		val rotation = getSnappedAngle()
		val shape = shapes.getRotatedCells(shapeIndex, rotation)
		val left = shape.minBy { it.x }!!.x
		val right = shape.maxBy { it.x }!!.x
		val bottom = shape.minBy { it.y }!!.y
		val top = shape.maxBy { it.y }!!.y
		// Sums, not averages: twice the bounding-box midpoint, e.g. x cells from -1 to 2 give 1;
		// copy the result before calling center or centroid again.
		return scratch.set(left + right, bottom + top, 0f)
	}

	val centroid : Vector3 get() {
		val rotation = getSnappedAngle()
		val shape = shapes.getRotatedCells(shapeIndex, rotation)
		scratch.scl(0f)
		for(cell in shape)
			scratch.add(cell.x, cell.y, 0f)
		// Mean of the cells, held in the same shared scratch as center.
		return scratch.scl(1f / shape.size)
	}

	val shape get() = shapes.getRotatedCells(shapeIndex, getSnappedAngle())

	val cellCount get() = shapes.getCellCount(shapeIndex)

	/**
	 * Uses the live angle, so during a turn tween the cells sit at fractional offsets.
	 */
	val rotatedShape: Array<Vector2> get() = shapes.getRotatedCells(shapeIndex, angle)

	/**
	 * Kotlin % keeps the sign, so results lie in (-360, 360): angle 400 gives 0, angle -100 gives
	 * -90.
	 */
	fun getSnappedAngle() = (Math.round(angle / 90) * 90 % 360).toFloat()

	/** How far the piece has grown into play: shadows show at full size only. */
	val progress get() = scale

	/** Time that the next animate takes; below 0 it takes as long as scaleTo. */
	@Transient
	private var animationTime = -1f

	fun setDuration(time: Float) : Piece {
		animationTime = time
		return this
	}

	fun animate(tween: TweenManager, scale: Float) : Piece {
		// A duration from setDuration is used once then cleared; otherwise time equals the scale
		// change, e.g. 0.4 to 1 takes 0.6 s.
		val time = if (animationTime >= 0f) animationTime else abs(this@Piece.scale - scale)
		animationTime = -1f
		Tween.to(this, ShapeAccessor.alphaType, time)
			.target(scale)
			.ease(Back.INOUT)
			.start(tween)
		return this
	}

	fun getShapeCount() = shapes.shapes.size

	fun setShapeIndex(id: Int) : Piece {
		shapeIndex = id
		blocks.forEach { it.index = id % Theme.cubeColor.size }
		return this
	}

	fun withAngle(angle: Float) : Piece {
		this@Piece.angle = angle
		return this
	}

	fun withScale(scale: Float) : Piece {
		this@Piece.scale = scale
		return this
	}

	fun scaleTo(tween: TweenManager, scale: Float) : Piece {
		// Unlike moves and turns, this duration ignores the speed preference.
		val time = abs(this@Piece.scale - scale)
		Tween.to(this, ShapeAccessor.alphaType, time)
			.target(scale)
			.ease(if(GameApp.preferences.speed > 2f) Cubic.OUT else Back.INOUT)
			.start(tween)
		return this
	}

	fun placeWithTween(tween: TweenManager, rows : Int, cols : Int) {
		rotateWithTween(tween, rows, cols, true)
	}

	fun rotateWithKick(tween: TweenManager, rows : Int, cols : Int, direction: Int) {
		val target = clampToBoard(
			this.target.set(
				Math.round(position.x).toFloat(),
				Math.round(position.y).toFloat(), 1f),
			direction, rows, cols)
		moveTo(tween, target)
		// Direction 1 lowers the angle by 90; the position was already clamped for that
		// orientation, so the turned shape lands on the board.
		val r = (Math.round((angle - direction * 90) / 90) * 90).toFloat()
		Tween.to(this, ShapeAccessor.rotationType, 0.2f / GameApp.preferences.speed)
			.target(r)
			.ease(if(GameApp.preferences.speed > 2f) Linear.INOUT else Quad.INOUT)
			.start(tween)
	}
}
