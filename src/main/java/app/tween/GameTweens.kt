/*
 * A TweenManager that answers questions about one target. finish pushes each tween of that target
 * past its end, and update(0) then lets the manager drop the finished tweens.
 */
package app.tween

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager

/** The game's tweens, with the two questions the game asks of them about one target. */
open class GameTweens : TweenManager() {
    fun isRunning(target: Any) = containsTarget(target)

    /** Brings the target's tweens to their end values at once. */
    fun finish(target: Any) {
        objects.filter { it is Tween && it.target === target }.forEach { it.update(it.fullDuration - it.currentTime + 1f) }
        update(0f)
    }
}
