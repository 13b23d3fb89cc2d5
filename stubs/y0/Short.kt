// Stand-ins for libGDX's g3d classes under their minified names: i_2 ModelInstance, g_2 Model,
// j_2 Renderable, k_2 RenderableProvider (its a is getRenderables).
package y0

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Pool

typealias i_2 = ModelInstance

typealias g_2 = Model

typealias j_2 = Renderable

interface k_2 : RenderableProvider {
    fun a(renderables: Array<Renderable>, pool: Pool<Renderable>)

    override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) = a(renderables, pool)
}
