// Stand-in for libGDX's reflection (minified as S0.b_2): c lists a class's declared fields.
package S0

import com.badlogic.gdx.utils.reflect.ClassReflection
import com.badlogic.gdx.utils.reflect.Field

object b_2 {
    fun c(type: Class<*>): Array<Field> = ClassReflection.getDeclaredFields(type)
}
