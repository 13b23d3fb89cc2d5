// Stand-ins for the ktx-scene2d widgets that the code calls under readable names (imported from
// widgets, app.widgets, app.ui.widgets and ui): tables, buttons, a stack and a container that
// store actors, the root widget, and the table's own add for classes that override it.
package widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Table
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import ktx.scene2d.KButton
import ktx.scene2d.KContainer
import ktx.scene2d.KGroup
import ktx.scene2d.KImageButton
import ktx.scene2d.KStack
import ktx.scene2d.KTableWidget
import ktx.scene2d.RootWidget
import ktx.scene2d.scene2d

typealias ButtonGrid = KTableWidget

typealias IconButton = KImageButton

typealias StyledButton = KButton

/** A stack: every child fills it, later children on top. */
typealias ActionGroup = KStack

/** A container holding one actor. */
typealias ActorGroup<T> = KContainer<T>

/** Stores [actor] in a stack or a container: ktx's storeActor, under the name the code calls. */
fun <T : Actor> KGroup.addChild(actor: T): T = storeActor(actor)

/** The root widget, which keeps actors unattached until a parent takes them. */
object UiRoot {
    val root: RootWidget get() = scene2d
    val layer: UiRoot get() = this

    fun <T : Actor> store(actor: T): T = scene2d.storeActor(actor)

    fun <T : Actor> add(actor: T): T = store(actor)
}

/** For tables that override add: the table's own add, for them to hand on to. */
interface CellProvider {
    fun <T : Actor?> add(actor: T): Cell<T> {
        val tableAdd = MethodHandles.privateLookupIn(javaClass, MethodHandles.lookup())
            .findSpecial(Table::class.java, "add", MethodType.methodType(Cell::class.java, Actor::class.java), javaClass)
        @Suppress("UNCHECKED_CAST")
        return tableAdd.invoke(this, actor) as Cell<T>
    }
}
