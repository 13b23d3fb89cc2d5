package app.game

import scene.a_2
import minified.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import minified.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import minified.Actions
import f4.b_2
import f4.e_2
import f4.i_2
import q0.f_2
import minified.*

/**
 * Builds a group whose first child is moved to (0, [offsetY]) and back again
 * by the input listeners of an overlay placed on top of it.
 */
fun <S> i_2<out S>.createTapAnimator(offsetY: Float = -8f, init: e_2.(S) -> Unit = {}): e_2 {
    // The overlay is added only after child has been read, so child is always the group's original
    // first child and never the overlay itself.
    val actionGroup = e_2()
    actionGroup.init(I(actionGroup))

    if(actionGroup.Q1()) {
        val child = actionGroup.O1().first()
        val hoverArea = b_2<Actor>()
        actionGroup.I(hoverArea)
        hoverArea.apply {
            r1(Touchable.enabled)

            X(object : InputListener() {
                override fun b(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    child.a0()
                    a_2.a(child, Actions.q(0f, offsetY, 0.2f, Interpolation.O))
                }
            })
            X(object : InputListener() {
                override fun c(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    child.a0()
                    a_2.a(child, Actions.o(0f, 0f))
                }
            })

        }
    }

    return actionGroup
}


/** The same group, as the menus call it. */
fun <S> i_2<out S>.animate(offsetY: Float = -8f, init: e_2.(S) -> Unit = {}) = createTapAnimator(offsetY, init)

fun Actor.resetActor() {
    // An actor named "keepActions" is skipped together with its whole subtree, since the recursion
    // into Group children sits inside this check.
    if(w0() != "keepActions") {
        a0()
        k1(0f)
        l1(1f)
        (this as? Group)?.O1()?.forEach { it.resetActor() }
    }
}

fun String.logMessage() {
    f_2.f.a(this)
}

@JvmName("openLink")
fun logMessage(link: String) = link.logMessage()
