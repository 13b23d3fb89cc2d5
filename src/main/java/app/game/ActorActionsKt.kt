package app.game

import scene.a_2
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import f4.b_2
import f4.e_2
import f4.i_2
import com.badlogic.gdx.Gdx

/**
 * Builds a group whose first child is moved to (0, [offsetY]) and back again
 * by the input listeners of an overlay placed on top of it.
 */
fun <S> i_2<out S>.createTapAnimator(offsetY: Float = -8f, init: e_2.(S) -> Unit = {}): e_2 {
    // The overlay is added only after child has been read, so child is always the group's original
    // first child and never the overlay itself.
    val actionGroup = e_2()
    actionGroup.init(storeActor(actionGroup))

    if(actionGroup.hasChildren()) {
        val child = actionGroup.children.first()
        val hoverArea = b_2<Actor>()
        actionGroup.storeActor(hoverArea)
        hoverArea.apply {
            setTouchable(Touchable.enabled)

            addListener(object : InputListener() {
                override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    child.clearActions()
                    a_2.a(child, Actions.moveTo(0f, offsetY, 0.2f, Interpolation.swingOut))
                }
            })
            addListener(object : InputListener() {
                override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    child.clearActions()
                    a_2.a(child, Actions.moveTo(0f, 0f))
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
    if(name != "keepActions") {
        clearActions()
        setRotation(0f)
        setScale(1f)
        (this as? Group)?.children?.forEach { it.resetActor() }
    }
}

fun String.logMessage() {
    Gdx.net.openURI(this)
}

@JvmName("openLink")
fun logMessage(link: String) = link.logMessage()
