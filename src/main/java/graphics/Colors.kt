package graphics

import com.badlogic.gdx.graphics.Color

/** A new colour with the given channels replaced. */
fun Color.copy(red: Float = r, green: Float = g, blue: Float = b, alpha: Float = a) = Color(red, green, blue, alpha)
