// Stand-ins for ktx-actors' += operators under their minified names: a_2.a(actor, action) adds an
// action, b_2.a(group, actor) adds an actor.
package b4

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import ktx.actors.plusAssign

object a_2 {
    fun a(actor: Actor, action: Action) {
        actor += action
    }
}

object b_2 {
    fun a(group: Group, actor: Actor) {
        group += actor
    }
}
