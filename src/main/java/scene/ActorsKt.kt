package scene

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage

/**
 * Readable-name extensions that forward to t on Group and M on Stage.
 */
fun Group.addActor(actor: Actor) = this.addActor(actor)

fun Stage.addActor(actor: Actor) = this.addActor(actor)

@JvmName("addActorTo")
fun addActor(stage: Stage, actor: Actor) = stage.addActor(actor)
