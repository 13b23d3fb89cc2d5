// Stand-in for libGDX's Gdx (minified as q0.f_2): a = app, b = graphics, f = net.
package q0

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Net

object f_2 {
    val a: Application get() = Gdx.app
    val b: Graphics get() = Gdx.graphics
    val f: Net get() = Gdx.net
}
