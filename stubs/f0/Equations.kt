// Stand-ins for the Universal Tween Engine's equations under their minified names: a_2 Back,
// d_2 Cubic, g_2 Linear, h_2 Quad (a IN, b OUT, c INOUT).
package f0

import aurelienribon.tweenengine.TweenEquation
import aurelienribon.tweenengine.equations.Back
import aurelienribon.tweenengine.equations.Cubic
import aurelienribon.tweenengine.equations.Linear
import aurelienribon.tweenengine.equations.Quad

object a_2 {
    val c: TweenEquation = Back.INOUT
}

object d_2 {
    val b: TweenEquation = Cubic.OUT
}

object g_2 {
    val a: TweenEquation = Linear.INOUT
}

object h_2 {
    val c: TweenEquation = Quad.INOUT
}
