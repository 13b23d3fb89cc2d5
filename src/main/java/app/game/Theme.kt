/*
 * Loads theme definitions from JSON files in internal storage and applies them to shared theme
 * state. loadTheme reads the theme list once and falls back to the first listed theme if the named
 * one fails. getThemes parses every listed theme once and caches them. applyTheme copies colours
 * into the existing ColorTheme instance, so Color objects already handed out show the new values.
 * The board and cube colours are replaced outright. JsonHelper.registerSerializers has to run
 * before any load.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.TimeUtils
import com.badlogic.gdx.Gdx
import reflect.ReflectUtils
import com.badlogic.gdx.Application

object Theme {

    val TAG = "Theme"

    /**
     * This instance is never reassigned; each theme change updates it in place through copyFrom.
     */
    var color = ColorTheme()
        private set

    var board = BoardTheme()
        private set

    /**
     * Set by applyTheme, so reading it before any theme is applied throws.
     */
    lateinit var cubeColor : Array<Color>

    class ThemeDef {
        lateinit var name : String

        lateinit var title : String

        lateinit var color : ColorTheme

        lateinit var cubeColor : Array<Color>

        // Left null when a definition has no board section, and applyTheme then uses the defaults.
        var board : BoardTheme? = null
    }

    /**
     * Lazily filled with the theme file names from themes.list and kept for later calls.
     */
    private var list : Array<String>? = null

    private var themes : Array<ThemeDef>? = null

    class ColorTheme {
        lateinit var fg : Color
        lateinit var mainMenu : Color
        lateinit var mainMenu2 : Color
        lateinit var url : Color
        lateinit var active : Color
        lateinit var inactive : Color
        lateinit var shadow : Color
        lateinit var down : Color
        lateinit var highlight : Color
        lateinit var bestscore : Color
        lateinit var gold : Color
        lateinit var bg : Color
        lateinit var bg2 : Color
        lateinit var loading : Color
        lateinit var tutorial : Color
        lateinit var boardcell1 : Color
        lateinit var boardcell2 : Color
        lateinit var vignette : Color

        // The names the rest of the game reads these colours under.
        val foreground get() = fg
        val accent get() = active
        val muted get() = inactive
        val subtle get() = down
        val link get() = url
        val buttonBackground get() = mainMenu
        val shadowColor get() = shadow
        val primary get() = boardcell1
        val secondary get() = boardcell2
        val cubeColor get() = bg
        val scoreColor get() = fg
        val bonusColor get() = bestscore
        val bonusFrameColor get() = gold
        fun glowColor() = bg2
        fun radialGlowColor() = vignette

        // Missing colors take the other theme's instance, present ones are updated in place.
        fun copyFrom(colors: ColorTheme) {
            for (c in ReflectUtils.fields(ColorTheme::class.java).iterator()) {
                try {
                    // On the first apply the fields are unset, so the definition's own Color
                    // objects are taken over; later applies copy values into those same objects.
                    if (c.get(this) == null) {
                        c.set(this, c.get(colors))
                    } else {
                        (c.get(this) as Color).set(c.get(colors) as Color)
                    }
                } catch (e: Exception) {
                    // A field that fails is logged and skipped, and the remaining fields are still
                    // copied.
                    if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(TAG, e.message ?: e.toString())
                }
            }
        }
    }

    class BoardTheme {
        /**
         * These defaults apply whenever a theme gives no board section.
         */
        var spacing = 1f
            private set

        var tile = "tile-board"
            private set

        var walls = 1f
            private set

        val tileScale get() = spacing
        val tileSprite get() = tile
        val borderAlpha get() = walls
    }

    fun loadTheme(name: String) {
        val time = TimeUtils.millis()
        if(list == null) list = JsonHelper.json.fromJson(Array::class.java, Gdx.files.internal("themes.list")) as Array<String>

        try {
            applyTheme(JsonHelper.json.fromJson(ThemeDef::class.java, Gdx.files.internal("themes/"+name)) as ThemeDef)
            // The load event is reported only when the named theme was applied.
            GameApp.analytics.logEvent(TAG, "Load", name)
        } catch (e: Exception) {
            // Any failure falls back to the first listed theme; if that also fails, the exception
            // propagates.
            applyTheme(JsonHelper.json.fromJson(ThemeDef::class.java, Gdx.files.internal("themes/"+list!![0])) as ThemeDef)
        }
        if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log(TAG, "Theme load took " + TimeUtils.timeSinceMillis(time))
    }

    fun getThemes() : Array<ThemeDef> {
        if(list == null) {
            list = JsonHelper.json.fromJson(Array::class.java, Gdx.files.internal("themes.list")) as Array<String>
        }
        if(themes == null) {
            themes = Array<ThemeDef>()
            // Each listed file is parsed once, and later calls return the same cached array.
            list!!.map { c ->
                JsonHelper.json.fromJson(ThemeDef::class.java, Gdx.files.internal("themes/" + c)) as ThemeDef
            }.forEach {
                themes!!.add(it)
            }
        }
        return themes!!
    }

    fun applyTheme(def: ThemeDef) {
        color.copyFrom(def.color)

        cubeColor = def.cubeColor

        // A missing board section resets to the defaults instead of keeping the previous theme's
        // board.
        board = def.board ?: BoardTheme()
    }

}
