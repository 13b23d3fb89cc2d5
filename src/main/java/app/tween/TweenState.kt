package app.tween

/**
 * Holds no state in this version; it stays registered with SaveStore, whose class ids follow the
 * order of registration.
 */
class TweenState
