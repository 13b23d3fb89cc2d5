/*
 * Sets the world size from the smaller screen side, measured in density-independent units. It uses
 * the first breakpoint that side reaches, then lets the scaled viewport fit that world to the
 * screen. The list must run from the largest threshold to the smallest.
 */
package analytics

import com.badlogic.gdx.Gdx
import viewport.ScaledViewport
import java.util.NoSuchElementException

class BreakpointViewport(

	// sorted breakpoints
	private vararg val list: Triple<Int, Float, Float> = arrayOf(
		Triple<Int, Float, Float>(720, 1600f, 1200f),
		Triple<Int, Float, Float>(480, 1440f, 1080f),
		Triple<Int, Float, Float>(360, 1200f, 840f),
		Triple<Int, Float, Float>(0, 960f, 720f)
	)) : ScaledViewport(1f, 1f)
{
	// picks the first breakpoint the smaller screen side reaches and sizes the world from it
	override fun update(width: Int, height: Int, centerCamera: Boolean)
	{
		for (breakpoint in list)
		{
			// The density division makes the threshold independent of pixel density. For example,
			// 1080x1920 at density 3 gives 1080/3 = 360, which misses 720 and 480 and matches 360.
			// The screen is portrait, so the world becomes 840 wide and 1200 high.
			if (Math.min(width, height) / Gdx.graphics.density >= breakpoint.first)
			{
				val worldWidth = if (width > height) breakpoint.second else breakpoint.third
				val worldHeight = if (width > height) breakpoint.third else breakpoint.second
				setWorldWidth(worldWidth.toFloat())
				setWorldHeight(worldHeight.toFloat())
				super.update(width, height, centerCamera)
				return
			}
		}
		// Reached only when no threshold is met, such as a custom list with no 0 entry or a
		// negative size.
		throw NoSuchElementException("Array contains no element matching the predicate.")
	}
}
