/*
 * Float angle helpers. wrapAngle keeps degrees between -180 and 180: 540 gives 180, and -190 gives
 * 170.
 */
package mathutil

/** The angle of the point (x, y) from the x axis, in radians. */
fun atan2(y: Float, x: Float): Float = kotlin.math.atan2(y, x)

/** The same angle in degrees within -180..180. */
fun wrapAngle(degrees: Float): Float {
    var angle = degrees % 360f
    if (angle > 180f) angle -= 360f
    if (angle < -180f) angle += 360f
    return angle
}
