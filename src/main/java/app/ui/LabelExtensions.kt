package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label

// Setting extensions that prevent needing to declare a variable for Label instances
// to return the instance to be chained
fun Label.withFontScale(scale: Float) = apply {
    setFontScale(scale)
}

/**
 * Sets the whole actor color, so its alpha also fades the label.
 */
fun Label.withTextColor(newColor: Color) = apply {
    setColor(newColor)
}
