/*
 * Kotlin prefers members to extensions, so each body here calls the class's own addActor, not
 * itself.
 */
package scene

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage

/**
 * Extensions under the members' own names, which they hand on to.
 */
fun Group.addActor(actor: Actor) = this.addActor(actor)

fun Stage.addActor(actor: Actor) = this.addActor(actor)
