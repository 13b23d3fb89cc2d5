// Stand-ins for ktx-scene2d under its minified names: j_2.a.a() the default skin, k_2.q the root
// widget, g_2 table, a_2 button, d_2 image button, h_2 text button, b_2 container, i_2 widget,
// e_2 the group that the widgets call ActionGroup.
package f4

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import ktx.scene2d.RootWidget
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d

object j_2 {
    val a: j_2 get() = this

    fun a(): Skin = Scene2DSkin.defaultSkin
}

object k_2 {
    val q: RootWidget get() = scene2d
}

typealias g_2 = ktx.scene2d.KTableWidget

typealias a_2 = ktx.scene2d.KButton

typealias d_2 = ktx.scene2d.KImageButton

typealias h_2 = ktx.scene2d.KTextButton

typealias b_2<T> = ktx.scene2d.KContainer<T>

typealias i_2<S> = ktx.scene2d.KWidget<S>

typealias e_2 = widgets.ActionGroup
