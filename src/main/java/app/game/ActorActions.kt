/*
 * Scene2D helpers for menu widgets. createTapAnimator builds a stack and lets init fill it. It
 * then lays a touchable overlay on top, whose enter and exit listeners slide the stack's first
 * child to offsetY and back. resetActor walks an actor tree and clears actions, rotation and
 * scale, and openLink hands a string to the platform.
 */
package app.game

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.Gdx
import ktx.scene2d.KContainer
import ktx.scene2d.KStack
import ktx.scene2d.KWidget

/**
 * Builds a group whose first child is moved to (0, [offsetY]) and back again
 * by the input listeners of an overlay placed on top of it.
 */
fun <S> KWidget<S>.createTapAnimator(offsetY: Float = -8f, init: KStack.(S) -> Unit = {}): KStack {
    // The overlay is added only after child has been read, so child is always the group's original
    // first child and never the overlay itself.
    val actionGroup = KStack()
    // storeActor adds the stack to the receiver widget and returns its storage value for init, so
    // children built in init are already in the stack when it is checked below.
    actionGroup.init(storeActor(actionGroup))

    if(actionGroup.hasChildren()) {
        val child = actionGroup.children.first()
        val hoverArea = KContainer<Actor>()
        // Added last, the overlay is the topmost child of the stack, so it receives the hover
        // events over the child.
        actionGroup.storeActor(hoverArea)
        hoverArea.apply {
            touchable = Touchable.enabled

            addListener(object : InputListener() {
                override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    // Clearing first drops any move still running, so this move starts from
                    // wherever the child stands.
                    child.clearActions()
                    child.addAction(Actions.moveTo(0f, offsetY, 0.2f, Interpolation.swingOut))
                }
            })
            addListener(object : InputListener() {
                override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    child.clearActions()
                    // With no duration given, the child jumps straight back.
                    child.addAction(Actions.moveTo(0f, 0f))
                }
            })

        }
    }

    return actionGroup
}


/** The same group, as the menus call it. */
fun <S> KWidget<S>.animate(offsetY: Float = -8f, init: KStack.(S) -> Unit = {}) = createTapAnimator(offsetY, init)

fun Actor.resetActor() {
    // An actor named "keepActions" is skipped together with its whole subtree, since the recursion
    // into Group children sits inside this check.
    if(name != "keepActions") {
        // The actor's position is left as it is.
        clearActions()
        rotation = 0f
        setScale(1f)
        (this as? Group)?.children?.forEach { it.resetActor() }
    }
}

fun String.openLink() {
    // The receiver is passed unchanged to the backend's openURI.
    Gdx.net.openURI(this)
}
