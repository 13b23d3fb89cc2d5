package viewport

import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.ScalingViewport

/**
 * Keeps the whole world in view, scaled uniformly to the screen; subclasses choose the world size.
 */
open class ScaledViewport(worldWidth: Float, worldHeight: Float) : ScalingViewport(Scaling.fit, worldWidth, worldHeight)
