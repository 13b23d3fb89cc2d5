package app.screens

import analytics.GameApp
import app.ui.LabelEffects
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.Disposable

abstract class BaseScreen : LabelEffects(), Disposable {
    var parentScreen: BaseScreen? = null
    abstract val screenName: String
    @Transient
    var active: Boolean = false
        /**
         * Changed only through activate and deactivate.
         */
        private set
    @Transient
    var stage: Stage = object: Stage() {
        // These keys are consumed only when nothing has the keyboard focus. All other keys fall through to the
        // default handling.
        override fun keyDown(keyCode: Int): Boolean {
            // back, menu and escape return to the parent screen
            if(keyboardFocus == null) {
                when(keyCode) {
                    Input.Keys.BACK, Input.Keys.MENU, Input.Keys.ESCAPE -> {
                        goBack()
                        return true
                    }
                }
            }
            return super.keyDown(keyCode)
        }
    }

    /**
     * parentScreen may be null and is passed unchanged to setScreen.
     */
    open fun goBack(level: Int = 1) {
        GameApp.instance.setScreen(parentScreen, level)
    }

    open fun onShow() {
    }

    open fun onUpdate(delta : Float) {
    }

    open fun onResize(width : Int, height : Int) {
    }

    open fun activate() {
        active = true
    }

    open fun deactivate() {
        active = false
    }

    open fun onHide() {
    }

    override fun dispose() {
        stage.dispose()
    }
}
