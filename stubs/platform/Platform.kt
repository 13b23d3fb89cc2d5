// Stand-in for the Gdx-like entry point that the code reads as Platform (under four packages):
// libGDX's Gdx statics under readable names.
package platform

import com.badlogic.gdx.Application
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input

object Platform {
    val app: Application get() = Gdx.app
    val files: Files get() = Gdx.files
    val input: Input get() = Gdx.input
    val graphics: Graphics get() = Gdx.graphics

    /** The application, for exit(). */
    val quitter: Application get() = Gdx.app

    /** The input, for vibrate(). */
    val instance: Input get() = Gdx.input
}
