package scene

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage

/**
 * Readable-name extensions that forward to t on Group and M on Stage.
 */
fun Group.addActor(actor: Actor) = this.t(actor)

fun Stage.addActor(actor: Actor) = this.M(actor)
