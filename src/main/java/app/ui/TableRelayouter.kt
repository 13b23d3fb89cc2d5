/*
 * Re-pads each Table directly under the current stage's root by the screen distance that offsetY
 * (top) and offsetX (left) world units span in the viewport; with no screen, stage or root it
 * returns.
 */
package app.ui

import analytics.GameApp
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Table

object TableRelayouter {
    private var offsetX = 0.0f
    private var offsetY = 0.0f
    private val tmpVector = Vector2()

    fun relayoutTables() {
        val instance = GameApp.instance
        val screen = instance.screen
        val table = screen?.stage?.root?.children ?: return
        for (actor in table) {
            val actorTable = actor as? Table ?: continue
            // tmpVector is reused by each project call, but each .y is read before the next set,
            // so a.y - b.y subtracts correct values.
            actorTable.padTop(GameApp.viewport.project(tmpVector.set(0.0F, 0.0F)).y - GameApp.viewport.project(tmpVector.set(0.0F, offsetY)).y)
                ?.padLeft(GameApp.viewport.project(tmpVector.set(0.0F, 0.0F)).y - GameApp.viewport.project(tmpVector.set(0.0F, offsetX)).y)
                ?.validate()
        }
    }
}
