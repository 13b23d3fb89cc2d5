// Stand-in for libGDX's ColorAttribute (minified as z0.b_2): u is the Diffuse type, t the colour.
// Material.B (minified) hands out the material's attribute of a type wrapped in this class.
package z0

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute

class b_2(val attribute: ColorAttribute) {
    val t: Color get() = attribute.color

    companion object {
        val u: Long = ColorAttribute.Diffuse
    }
}
