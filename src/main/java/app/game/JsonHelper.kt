/*
 * Holds the shared libGDX Json instance and helpers that open links and mailto addresses.
 * registerSerializers must run before anything reads json, because reading the lateinit property
 * before it is set throws. Colors and StringBuilders are stored as plain JSON strings rather than
 * objects.
 */
package app.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue
import java.net.URLEncoder

object JsonHelper {

    lateinit var json : Json

    fun openUrl(url: String) = url.openLink()

    fun sendEmail(email: String, subject: String, body: String) {
        "mailto:$email?subject=${encodeUrl(subject)}&body=${encodeUrl(body)}".let {
            openUrl(it)
        }
    }

    /**
     * URLEncoder turns spaces into "+" and a literal plus into %2B, so this replace affects only
     * spaces; "Hi there" becomes "Hi%20there".
     */
    fun encodeUrl(string: String): String = URLEncoder.encode(string, "UTF-8").replace("+", "%20")

    fun registerSerializers() {
        json = Json().apply {
            setSerializer(Color::class.java, ColorSerializer())
            setSerializer(StringBuilder::class.java, StringBuilderSerializer())
        }
    }

    class ColorSerializer : Json.Serializer<Color> {
        override fun read(json: Json, jsonData: JsonValue, type: Class<*>): Color {
            // Color.valueOf parses the hex form that Color.toString writes, so a round trip keeps
            // RGBA.
            return Color.valueOf(jsonData.asString())
        }

        override fun write(json: Json, color: Color, knownType: Class<*>?) {
            json.writeValue(color.toString())
        }

    }

    class StringBuilderSerializer : Json.Serializer<StringBuilder> {
        override fun read(json: Json, jsonData: JsonValue, type: Class<*>): StringBuilder {
            return StringBuilder(jsonData.asString())
        }

        override fun write(json: Json, text: StringBuilder, knownType: Class<*>?) {
            json.writeValue(text.toString())
        }
    }

}
