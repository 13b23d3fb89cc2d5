/*
 * Game settings kept in a libGDX Preferences store, named "app" by default. Each var is delegated
 * to a property class that reads the stored value once, when Settings is built, falling back to
 * the given default. Every assignment then writes and flushes at once. Best scores live under
 * separate keys per mode. The companion holds fixed setting ids, and the rotation helpers reuse
 * them as rotation-mode ids.
 */
package com.melrifen.tetrocrate

import com.badlogic.gdx.Application
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences

class Settings(val pref: Preferences = Gdx.app.getPreferences("app")) {
    /**
     * The stored key is the string passed in, not the property name; for example, animation is
     * saved under "anim".
     */
    var theme by StringPref("theme", "silver-lining")
    var sound by BoolPref("sound", true)
    /**
     * Vibration defaults to on only on Android; game services below default to on only on iOS.
     */
    var vibrate by BoolPref("vibrate", Gdx.app.type == Application.ApplicationType.Android)
    var fullscreen by BoolPref("fullscreen", true)
    var launch by LongPref("launch", 0)
    var animation by IntPref("anim", 0)
    var rated by BoolPref("rated", false)
    var rateShowTime by LongPref("rateShowTime", 0)

    var gameservices by BoolPref("google", Gdx.app.type == Application.ApplicationType.iOS)

    /**
     * Default 0 is outside the companion ids, which run from 1 to 5.
     */
    var rotation by IntPref("rotation", 0)
    var speed by FloatPref("speed", 1f)
    var undoTime by FloatPref("undoTime", 0f)

    /**
     * The default applies only when no "game" key is stored. The mode with the higher best score
     * wins and a tie picks "revolver". For example, 0 vs 0 gives "revolver", and 100 vs 250 gives
     * "challenge".
     */
    var game by StringPref("game", if (getBestScore("revolver") >= getBestScore("challenge")) "revolver" else "challenge")

    /** Remembers whether the player signed in to the game services, or out of them. */
    fun signIn(signedIn: Boolean) {
        gameservices = signedIn
    }

    fun setRatePrompted(prompted: Boolean) {
        rated = prompted
    }

    fun onModeSelected(name: String) {
        game = name
    }

    /**
     * The key is "best" plus the name, for example "bestrevolver"; a missing key gives 0.
     */
    fun getBestScore(name: String): Long {
        return pref.getLong("best$name", 0)
    }
    fun setBestScore(name: String, score: Long) {
        // Overwrites the stored score whatever it was, even with a lower one, and flushes at once.
        pref.putLong("best$name", score).flush()
    }

    /**
     * The starting value is read from pref once, when the delegate is made; later writes to the
     * same key made elsewhere are not seen. ObservableProperty calls afterChange on every
     * assignment, even of an equal value, so each set causes a write and a flush.
     */
    protected inner class BoolPref(name: String, def: Boolean): ObservableProperty<Boolean>(pref.getBoolean(name, def)) {
        private val key = name
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            store(property, oldValue, newValue)
        }

        /**
         * Only the new value is used; property and oldValue are ignored.
         */
        protected fun store(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            pref.putBoolean(key, newValue).flush()
        }
    }

    protected inner class IntPref(name: String, def: Int): ObservableProperty<Int>(pref.getInteger(name, def)) {
        private val key = name
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            store(property, oldValue, newValue)
        }
        protected fun store(property: KProperty<*>, oldValue: Int, newValue: Int) {
            pref.putInteger(key, newValue).flush()
        }
    }

    protected inner class LongPref(name: String, def: Long): ObservableProperty<Long>(pref.getLong(name, def)) {
        private val key = name
        override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
            store(property, oldValue, newValue)
        }

        protected fun store(property: KProperty<*>, oldValue: Long, newValue: Long) {
            pref.putLong(key, newValue).flush()
        }
    }

    protected inner class FloatPref(name: String, def: Float): ObservableProperty<Float>(pref.getFloat(name, def)) {
        private val key = name
        override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
            store(property, oldValue, newValue)
        }
        protected fun store(property: KProperty<*>, oldValue: Float, newValue: Float) {
            pref.putFloat(key, newValue).flush()
        }
    }

    /**
     * Unlike the other delegates, this one writes straight from afterChange with no store helper.
     */
    protected inner class StringPref(name: String, default: String): ObservableProperty<String>(pref.getString(name, default)) {
        private val key = name
        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            pref.putString(key, newValue).flush()
        }
    }

    /**
     * Fixed ids 1 to 5, exposed only through the getters below.
     */
    companion object {
        private const val SOUND_ID     = 1
        private const val VIBRATE_ID   = 2
        private const val FULLSCREEN_ID = 3
        private const val LAUNCH_ID = 4
        private const val ANIMATION_ID = 5

        fun getLaunchId(): Int {
            return LAUNCH_ID
        }

        fun getAnimationId(): Int {
            return ANIMATION_ID
        }

        fun getSoundId(): Int {
            return SOUND_ID
        }

        fun getVibrateId(): Int {
            return VIBRATE_ID
        }

        fun getFullscreenId(): Int {
            return FULLSCREEN_ID
        }

        // The same ids as the rotation modes, in the order the settings list them: Slide (0),
        // Slide/Tap, Tap, Vol +/-, Back Button, Menu Button.
        fun rotationDragTap() = getSoundId()
        fun rotationTap() = getVibrateId()
        fun rotationVolumeKeys() = getFullscreenId()
        fun rotationBackKey() = getLaunchId()
        /**
         * Returns the same id as rotationBackKey, so comparing the rotation against either gives
         * the same result.
         */
        fun backKeyMode() = getLaunchId()
        fun rotationMenuKey() = getAnimationId()
        /**
         * Returns the same id as rotationMenuKey.
         */
        fun menuKeyMode() = getAnimationId()
    }
}
