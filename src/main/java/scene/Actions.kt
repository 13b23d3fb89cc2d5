/*
 * Inside each body Kotlin picks the member over the extension, so the call reaches the member and
 * does not recurse.
 */
package scene

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction

/**
 * Extensions under the members' own names, which they hand on to.
 */
fun Actor.addAction(action: Action) = addAction(action)

fun SequenceAction.addAction(action: Action) = addAction(action)
