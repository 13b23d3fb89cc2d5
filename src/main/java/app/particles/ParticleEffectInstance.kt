/*
 * Wraps a particle effect copied lazily from a spawner's shared template. Tint, position and
 * elapsed time are kept in fields so they can be replayed on a fresh copy. Every call that touches
 * the effect goes through obtainEffect, which builds the copy on first use. resetWithDelay
 * restores the template's delays and tint before adding its own delay, so one instance can be
 * reused many times.
 */
package app.particles

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.Vector2

/**
 * Without a spawner, creating the effect fails on the non-null assertion.
 */
class ParticleEffectInstance(private val particles: ParticleSpawner? = null) {
    /**
     * Transient, so a restored instance builds a new copy on first use.
     */
    @Transient
    private var effect: ParticleEffect? = null

    private var elapsedTime = 0F
    private val tint = Color()
    private val position = Vector2()
    private var tintBlend = 0.0F

    @Transient
    private var initialized = false

    init {
        // An instance built with a spawner skips the replay in obtainEffect, since it has no
        // stored state yet.
        initialized = particles != null
    }

    /**
     * Returns the spawner's shared template, so callers must not modify it.
     */
    private fun createEffect(): ParticleEffect {
        return particles!!.effect
    }

    /**
     * Works on a copy created on first use; an uninitialized actor replays stored tint, position
     * and elapsed time on it.
     */
    private fun obtainEffect(): ParticleEffect {
        return effect ?: let {
            // The ParticleEffect copy constructor duplicates the emitters, so changes to this copy
            // do not reach the template.
            val e = ParticleEffect(createEffect())
            effect = e
            if (!initialized) {
                e.reset()
                // This runs after effect is assigned, because setTint changes only an effect that
                // already exists.
                setTint(tint, tintBlend)
                e.setPosition(position.x, position.y)
                // Advancing by the stored time brings the new copy to the point the earlier one
                // had reached.
                e.update(elapsedTime)
                initialized = true
                e
            } else e
        }
    }

    fun draw(spriteBatch: Batch, delta: Float) {
        // Tracked so a freshly copied effect can be advanced to the same point.
        elapsedTime += delta
        obtainEffect().draw(spriteBatch, delta)
    }

    /**
     * Reading this builds the copy if none exists yet.
     */
    val isComplete: Boolean
        get() {
        return obtainEffect().isComplete
    }

    fun resetWithDelay(delay: Float) {
        // The delay is restored from the template first, so repeated resets never accumulate. For
        // example, template delay 0.5 plus delay 1 gives 1.5 on every reuse.
        obtainEffect().emitters?.forEachIndexed { index, emitter ->
            val template = createEffect().emitters[index]

            // restore the template's delay before adding the extra one
            emitter.delay.isActive = template.delay.isActive
            // The two-value setLow copies the template's range; the one-value call below sets both
            // bounds to the new low.
            emitter.delay.setLow(template.delay.lowMin, template.delay.lowMax)

            if(delay > 0F) {
                emitter.delay.isActive = true
                emitter.delay.setLow(emitter.delay.lowMin + delay)
            }

            // copy tint
            for (i in 0..emitter.tint.colors.lastIndex) {
                // setTint blends into the copy's colors in place, so copying them back undoes
                // earlier blends before the next use.
                emitter.tint.colors[i] = template.tint.colors[i]
            }
        }

        obtainEffect().reset()

        // Reset together with the effect, so a copy made later replays from this reset.
        elapsedTime = 0F
    }

    fun setPosition(x: Float, y: Float) {
        // Stored so that a copy made later lands at the same place.
        position.set(x, y)
        obtainEffect().setPosition(x, y)
    }

    /**
     * Linear blend: tint red 1.0, blend 0.25 and original 0.2 give 0.25 + 0.15 = 0.4. By default
     * only the first emitter is tinted.
     */
    fun setTint(tintColor: Color, tintBlend: Float = 1F, singleEmitter: Boolean = true): ParticleEffectInstance {
        tint.set(tintColor)
        this.tintBlend = tintBlend
        // Before a copy exists, only the fields are set, and obtainEffect applies them later.
        effect?.emitters?.let { emitters ->
            for (emitter in emitters) {
                // The first three entries are the RGB of the tint's first gradient point; any
                // later points are left as they are.
                emitter.tint.colors.let { colors ->
                    colors[0] = (tint.r * tintBlend) + (colors[0] * (1f - tintBlend))
                    colors[1] = (tint.g * tintBlend) + (colors[1] * (1f - tintBlend))
                    colors[2] = (tint.b * tintBlend) + (colors[2] * (1f - tintBlend))
                }
                if (singleEmitter) break
            }
        }
        return this
    }
}
