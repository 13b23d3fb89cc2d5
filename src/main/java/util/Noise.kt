/*
 * Hashes each whole number with a seed into a fixed value, then eases between neighbours, so
 * nearby inputs give close outputs.
 */
package util

import kotlin.math.floor

/**
 * Smooth one-dimensional value noise in -1..1: random values at whole numbers, blended with a
 * smoothstep in between. The two channels use different values.
 */
object Noise {
    fun primary(x: Float) = noise(x, 0x27d4eb2d)

    fun secondary(x: Float) = noise(x, 0x165667b1)

    private fun noise(x: Float, seed: Int): Float {
        val i = floor(x).toInt()
        val t = x - i
        // Smoothstep: t 0.5 gives s 0.5, an even blend, and t 0.25 gives 0.15625.
        val s = t * t * (3 - 2 * t)
        return value(i, seed) * (1 - s) + value(i + 1, seed) * s
    }

    private fun value(i: Int, seed: Int): Float {
        var h = i * 0x5bd1e995 + seed
        h = h xor (h ushr 15)
        h *= 0x2c1b3c6d
        h = h xor (h ushr 12)
        // The low 16 bits are 0..65535; dividing by 32767.5 gives 0..2, and subtracting 1 gives
        // -1..1.
        return (h and 0xffff) / 32767.5f - 1f
    }
}
