/*
 * Reuses pooled instances of one particle effect instead of creating a new one for each spawn.
 * spawn takes an instance from the pool, calls resetWithDelay, sets its position and adds it to
 * the active list. drawParticles returns completed instances to the pool and then draws the rest.
 */
package app.particles

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.utils.Array

open class ParticleSpawner(@Transient val effect: ParticleEffect, initialCapacity: Int = 16) {
    @Transient
    private val pool = createPool(initialCapacity) { ParticleEffectInstance(this) }
    private val activeParticles = Array<ParticleEffectInstance>()

    fun drawParticles(batch: Batch, delta: Float) {
        //remove complete particles
        val particles = activeParticles
        val freePool = pool
        // Walks backwards so that removeIndex does not shift entries that are still to be checked.
        for (index in particles.size - 1 downTo 0) {
            if (particles[index].isComplete) freePool.free(particles.removeIndex(index))
        }

        //update and draw particles
        for (particle in activeParticles) particle.draw(batch, delta)
    }

    fun spawn(x: Float, y: Float, delay: Float = 0F): ParticleEffectInstance =
            pool.obtain().apply {
                resetWithDelay(delay)
                setPosition(x, y)
                activeParticles.add(this)
            }
}
