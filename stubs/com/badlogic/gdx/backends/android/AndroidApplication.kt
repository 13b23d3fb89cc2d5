// Stand-in for libGDX's AndroidApplication, whose GL thread Robolectric lacks. initializeForView
// runs the listener on libGDX's headless backend instead: a GL that does nothing but report
// success, the activity's display size, internal files from the assets
// folder (src/main/assets, or the system property gdx.assets), local files and preferences in the
// app's own storage, sounds through SoundPool, vibration through the Vibrator service, and frames
// rendered every 16 ms on the main looper while the activity is resumed. Keys reach Gdx.input's
// processor before the activity; touches are handed to Gdx.input.inputProcessor by the caller.
package com.badlogic.gdx.backends.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.SoundPool
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Net
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessFiles
import com.badlogic.gdx.backends.headless.HeadlessNet
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.IntSet
import java.io.File
import java.lang.reflect.Proxy
import java.nio.IntBuffer

open class AndroidApplication : Activity() {
    private var app: Backend? = null
    private val frames = Handler(Looper.getMainLooper())
    private var resumedOnce = false
    private var running = false

    private val frame = object : Runnable {
        override fun run() {
            app?.let {
                it.executeRunnables()
                it.androidGraphics.frames++
                it.appListener.render()
            }
            if (running) frames.postDelayed(this, 16)
        }
    }

    /** Creates and sizes the listener now; frames start on resume. */
    fun initializeForView(listener: ApplicationListener, config: AndroidApplicationConfiguration): View {
        val backend = Backend(this, listener)
        app = backend
        // The listener is created and resized at once on the calling thread, and config is
        // ignored; libGDX's own Android backend does this on its GL thread once the surface
        // exists, and returns a GL surface view.
        listener.create()
        listener.resize(backend.androidGraphics.width, backend.androidGraphics.height)
        return View(this).apply { isFocusable = true }
    }

    override fun onResume() {
        super.onResume()
        app?.let { if (resumedOnce) it.appListener.resume() }
        resumedOnce = true
        if (!running) {
            running = true
            frames.postDelayed(frame, 16)
        }
    }

    override fun onPause() {
        running = false
        frames.removeCallbacks(frame)
        app?.appListener?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        app?.appListener?.dispose()
        app = null
        super.onDestroy()
    }

    /**
     * Key events reach the processor at once on the main thread, and no keyTyped is ever sent;
     * libGDX's Android input queues key events for the render thread and also reports typed
     * characters.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val input = app?.androidInput ?: return super.dispatchKeyEvent(event)
        val processor = input.processor
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                input.pressed.add(event.keyCode)
                processor?.keyDown(event.keyCode)
            }
            KeyEvent.ACTION_UP -> {
                input.pressed.remove(event.keyCode)
                processor?.keyUp(event.keyCode)
            }
        }
        return input.isCatchKey(event.keyCode) || super.dispatchKeyEvent(event)
    }

    private class Backend(val activity: Activity, listener: ApplicationListener) :
        HeadlessApplication(listener, HeadlessApplicationConfiguration().apply { updatesPerSecond = -1 }) {
        val androidGraphics = Display(activity)
        val androidInput = Keys(activity)
        private val androidFiles = AppFiles(activity)
        private val androidAudio = SoundPoolAudio()
        private val androidNet = Links(activity)
        private val androidPreferences = HashMap<String, Preferences>()

        init {
            val gl = nullGl()
            Gdx.app = this
            Gdx.graphics = androidGraphics
            Gdx.input = androidInput
            Gdx.files = androidFiles
            Gdx.audio = androidAudio
            Gdx.net = androidNet
            Gdx.gl = gl
            Gdx.gl20 = gl
            Gdx.gl30 = null
        }

        val appListener: ApplicationListener get() = listener

        /** The headless backend's own loop ends at once: frames come from the activity. */
        override fun mainLoop() {}

        override fun getType() = Application.ApplicationType.Android
        override fun getGraphics(): Graphics = androidGraphics
        override fun getInput(): Input = androidInput
        override fun getFiles(): Files = androidFiles
        override fun getAudio(): Audio = androidAudio
        override fun getNet(): Net = androidNet
        override fun exit() = activity.finish()

        override fun getPreferences(name: String): Preferences =
            androidPreferences.getOrPut(name) { SharedPreferencesStore(activity.getSharedPreferences(name, Context.MODE_PRIVATE)) }
    }

    /** The activity's display, with a fixed frame time. */
    private class Display(activity: Activity) : MockGraphics() {
        private val metrics = activity.resources.displayMetrics
        var frames = 0L

        override fun getWidth() = metrics.widthPixels
        override fun getHeight() = metrics.heightPixels
        override fun getBackBufferWidth() = width
        override fun getBackBufferHeight() = height
        override fun getDensity() = metrics.density
        /**
         * Every frame reports 1/60 s, whatever time has passed; libGDX measures the real time
         * between frames.
         */
        override fun getDeltaTime() = 1 / 60f
        override fun getFrameId() = frames
        override fun getGL20(): GL20 = Gdx.gl20
    }

    /** Input: the processor, caught and pressed keys, and vibration through the Vibrator service. */
    private class Keys(val activity: Activity) : MockInput() {
        var processor: InputProcessor? = null
        private val caught = IntSet()
        val pressed = IntSet()

        override fun setInputProcessor(processor: InputProcessor?) {
            this.processor = processor
        }

        override fun getInputProcessor() = processor
        override fun setCatchKey(keycode: Int, catchKey: Boolean) {
            if (catchKey) caught.add(keycode) else caught.remove(keycode)
        }

        override fun isCatchKey(keycode: Int) = caught.contains(keycode)
        override fun isKeyPressed(key: Int) = pressed.contains(key)

        override fun vibrate(milliseconds: Int) {
            activity.getSystemService(Vibrator::class.java)!!.vibrate(milliseconds.toLong())
        }
    }

    /** Internal files from the assets folder; local files in the app's files directory. */
    private class AppFiles(activity: Activity) : Files by HeadlessFiles() {
        private val assets = File(System.getProperty("gdx.assets", "src/main/assets")).absolutePath
        private val local = activity.filesDir.absolutePath

        override fun internal(path: String): FileHandle = absolute(File(assets, path).path)
        override fun local(path: String): FileHandle = absolute(File(local, path).path)
        override fun getLocalStoragePath(): String = local
        override fun getFileHandle(path: String, type: Files.FileType): FileHandle = when (type) {
            Files.FileType.Internal -> internal(path)
            Files.FileType.Local -> local(path)
            else -> absolute(path)
        }
    }

    /** Sounds loaded into and played by Android's SoundPool, which a run can ask what played. */
    class SoundPoolAudio : MockAudio() {
        val pool: SoundPool = SoundPool.Builder().setMaxStreams(16).build()

        override fun newSound(file: FileHandle): Sound {
            val id = pool.load(file.file().path, 1)
            return object : Sound by super.newSound(file) {
                /** The streams this sound has played, which pause, resume and stop reach at once. */
                private val streams = ArrayList<Int>()

                override fun play() = play(1f)
                override fun play(volume: Float) = play(volume, 1f, 0f)
                // Pan is ignored, and both channels get the same volume, whereas libGDX's Android
                // sound splits the volume by pan. Calls this object does not override, such as
                // loop or setVolume, are delegated to the headless backend's mock sound and never
                // reach the pool.
                override fun play(volume: Float, pitch: Float, pan: Float): Long =
                    pool.play(id, volume, volume, 1, 0, pitch).also { streams.add(it) }.toLong()
                override fun pause() = streams.forEach { pool.pause(it) }
                override fun resume() = streams.forEach { pool.resume(it) }
                override fun stop() = streams.forEach { pool.stop(it) }
                override fun pause(soundId: Long) = pool.pause(soundId.toInt())
                override fun resume(soundId: Long) = pool.resume(soundId.toInt())
                override fun stop(soundId: Long) = pool.stop(soundId.toInt())
            }
        }
    }

    /** Links open as ACTION_VIEW intents. */
    private class Links(val activity: Activity) : Net by HeadlessNet(HeadlessApplicationConfiguration()) {
        override fun openURI(URI: String): Boolean {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI)))
            return true
        }
    }

    /** libGDX preferences kept in Android's SharedPreferences, as the Android backend keeps them. */
    private class SharedPreferencesStore(private val shared: android.content.SharedPreferences) : Preferences {
        private val edits = HashMap<String, Any?>()

        /**
         * Reads see puts and removes that are not yet flushed. libGDX's Android preferences read
         * SharedPreferences directly, so they show only flushed values.
         */
        private fun <T> read(key: String, def: T, get: () -> T): T = if (edits.containsKey(key)) {
            @Suppress("UNCHECKED_CAST")
            (edits[key] as T?) ?: def
        } else if (shared.contains(key)) get() else def

        private fun write(key: String, value: Any?) = apply { edits[key] = value }

        override fun putBoolean(key: String, value: Boolean) = write(key, value)
        override fun putInteger(key: String, value: Int) = write(key, value)
        override fun putLong(key: String, value: Long) = write(key, value)
        override fun putFloat(key: String, value: Float) = write(key, value)
        override fun putString(key: String, value: String) = write(key, value)
        override fun put(values: MutableMap<String, *>) = apply { values.forEach { (k, v) -> write(k, v) } }
        override fun getBoolean(key: String) = getBoolean(key, false)
        override fun getInteger(key: String) = getInteger(key, 0)
        override fun getLong(key: String) = getLong(key, 0)
        override fun getFloat(key: String) = getFloat(key, 0f)
        override fun getString(key: String) = getString(key, "")
        override fun getBoolean(key: String, defValue: Boolean) = read(key, defValue) { shared.getBoolean(key, defValue) }
        override fun getInteger(key: String, defValue: Int) = read(key, defValue) { shared.getInt(key, defValue) }
        override fun getLong(key: String, defValue: Long) = read(key, defValue) { shared.getLong(key, defValue) }
        override fun getFloat(key: String, defValue: Float) = read(key, defValue) { shared.getFloat(key, defValue) }
        override fun getString(key: String, defValue: String) = read(key, defValue) { shared.getString(key, defValue)!! }
        override fun get(): MutableMap<String, *> = HashMap(shared.all).apply { putAll(edits) }
        override fun contains(key: String) = if (edits.containsKey(key)) edits[key] != null else shared.contains(key)
        override fun clear() {
            edits.clear()
            shared.all.keys.forEach { edits[it] = null }
        }

        override fun remove(key: String) {
            edits[key] = null
        }

        override fun flush() {
            val editor = shared.edit()
            edits.forEach { (key, value) ->
                when (value) {
                    null -> editor.remove(key)
                    is Boolean -> editor.putBoolean(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    else -> editor.putString(key, value.toString())
                }
            }
            // commit writes synchronously; libGDX's Android preferences flush with apply.
            editor.commit()
            edits.clear()
        }
    }

    private companion object {
        /**
         * A GL20 that does nothing; shader compile and link report success, and limits such as the
         * texture units read 16, so that batches can be built.
         */
        fun nullGl(): GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
            if (method.name == "glGetShaderiv" || method.name == "glGetProgramiv") (args[2] as IntBuffer).put(0, 1)
            if (method.name == "glGetIntegerv") (args[1] as IntBuffer).put(0, 16)
            when (method.returnType) {
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> true
                Float::class.javaPrimitiveType -> 0f
                String::class.java -> ""
                else -> null
            }
        } as GL20
    }
}
