/*
 * Wraps libGDX reflection to list one class's own declared fields, not inherited ones, with access
 * checks turned off.
 */
package reflect

import com.badlogic.gdx.utils.reflect.ClassReflection
import com.badlogic.gdx.utils.reflect.Field

object ReflectUtils {
    /**
     * The fields declared by [type], made accessible so that private ones can be read and written.
     */
    fun fields(type: Class<*>): Array<out Field> =
        ClassReflection.getDeclaredFields(type).onEach { it.isAccessible = true }
}
