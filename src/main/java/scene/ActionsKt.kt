package scene

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction

/**
 * Readable-name extensions that forward straight to V and h.
 */
fun Actor.addAction(action: Action) = addAction(action)

fun SequenceAction.addAction(action: Action) = addAction(action)

@JvmName("addActionTo")
fun addAction(actor: Actor, action: Action) = actor.addAction(action)

object a_2 {
    fun a(actor: Actor, action: Action) = actor.addAction(action)
}
