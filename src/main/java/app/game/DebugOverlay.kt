package app.game

import com.badlogic.gdx.graphics.g2d.Batch

/**
 * Debug builds keep one with the shared batch; it draws nothing in this version.
 */
class DebugOverlay(val batch: Batch)
