package app.ui

/**
 * The sprite helpers of SkinHelpers.kt, under the names the renderers call.
 */
object Drawables {
    fun createSizedSprite(name: String, width: Float, height: Float) = app.ui.createSizedSprite(name, width, height)

    fun createScaledSprite(name: String, scale: Float) = app.ui.createSizedSprite(name, scale)
}
