package app.ui

/**
 * Base of the screens. Label effects are the Label extensions in LabelExtensions.kt; it adds no
 * state of its own.
 */
open class LabelEffects
