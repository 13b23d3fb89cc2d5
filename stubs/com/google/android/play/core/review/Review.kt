// Stand-ins for Play In-App Review (minified as w2.*): c_2 the factory, b_2 the manager, a_2 the
// review information. The manager counts the flows it was asked for and launched.
package w2

import android.app.Activity
import android.content.Context
import v2.j_2

class a_2

class b_2 {
    /** requestReviewFlow */
    fun a(): j_2<a_2> {
        requested++
        return j_2<a_2>().apply { setResult(a_2()) }
    }

    /** launchReviewFlow */
    fun b(activity: Activity, info: a_2): j_2<Void?> {
        launched++
        return j_2<Void?>().apply { setResult(null) }
    }

    companion object {
        var requested = 0
        var launched = 0
    }
}

object c_2 {
    /** create */
    @JvmStatic fun a(context: Context) = b_2()
}
