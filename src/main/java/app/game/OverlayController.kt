/*
 * Toggles an undo overlay on the game screen. show pops in the undo table and hides the next
 * shape, and hide reverses this and lets play continue. The shown flag lets restore bring the
 * overlay back without animation. With no game attached, every call does nothing.
 */
package app.game

import app.screens.GameScreen
import app.screens.RevolverScreen
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.utils.Align
import scene.addAction

class OverlayController(private var game: GameScreen? = null) {

    private var shown : Boolean = false

    fun hide(animate: Boolean = true) {
        game?.let {
            shown = false

            it.inputProcessor.undoTable.isVisible = false
            it.shape.visible = true
            if (!it.nextShape.visible) {
                it.nextShape.visible = true
                if (animate) {
                    // A near-zero scale is used as the start point, and the tween then grows the
                    // shape to its normal scale.
                    it.nextShape.withScale(0.0001f)
                    it.nextShape.scaleTo(it.tweens, it.shapeScale)
                } else {
                    it.nextShape.withScale(it.shapeScale)
                }
            }
            // If both shapes still fit, the combo state moves on; otherwise a RevolverScreen tries
            // to advance the level.
            if (it.canPlaceBothShapes()) it.comboState.changeState()
            else if (it is RevolverScreen) it.tryAdvanceLevel()
        }
    }

    fun show(animate: Boolean = true) {
        game?.let {
            // During a tutorial, show does nothing and the shown flag keeps its previous value.
            if(it.tutorial == null) {
                shown = true

                it.inputProcessor.undoTable.apply {
                    isVisible = true
                    // Clearing actions and resetting the scale to 0 restarts the pop on each call;
                    // without animation the scale action takes 0 seconds.
                    clearActions()
                    setScale(0f)
                    setOrigin(Align.center)
                    addAction(Actions.scaleTo(1f, 1f, if (animate) 0.2f else 0f,
                            Interpolation.fade))
                }
                it.nextShape.visible = false
            }
        }
    }

    fun restore() {
        if(shown) {
            show(false)
        }
    }

}
