/*
 * Fills the screen with two tinted gradient sprites, stretched to the given size, and then, if a
 * particle effect is set, draws it centred on the screen. Everything is drawn inside one begin/end
 * pair on the batch.
 */
package analytics

import app.game.Theme
import app.ui.loadSizedSprite
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.SpriteBatch

class BackgroundRenderer
{
	private val radialGlow = loadSizedSprite("gradient-radial")
	private val glow = loadSizedSprite("gradient")

	@Volatile
	private var particles: ParticleEffect? = null

	// A null batch skips all drawing, and the call then yields null instead of Unit.
	fun draw(batch: SpriteBatch?, width: Float, height: Float, delta: Float) = batch?.run {
		begin()

		// background
		glow.setSize(width, height)
		glow.setColor(Theme.color.glowColor())
		glow.draw(this)

		// Drawn after the linear gradient, so the radial one covers it where it is opaque.
		radialGlow.setSize(width, height)
		radialGlow.setColor(Theme.color.radialGlowColor())
		radialGlow.draw(this)

		particles?.setPosition(width / 2F, height / 2F)
		particles?.draw(this, delta)

		end()
	}
}
