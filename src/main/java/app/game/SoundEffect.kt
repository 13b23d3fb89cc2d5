/*
 * Names the game's sound effects, each loaded from sounds/<name>.mp3 through an AssetManager, and
 * plays, pauses, resumes or stops them only once loaded.
 */
package app.game

import analytics.GameApp
import assets.AssetHandle
import assets.ManagedAsset
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Sound

enum class SoundEffect {
	crash_scale, crash_whirl, crash_explode,
	levelup, success, drop, gameover,
	highscore;

	var sound: AssetHandle<Sound>? = null

	fun play(volume: Float = 1f, pitch: Float = 1f) = sound?.apply {
		// Silent when not loaded or when sound is off in preferences; the last argument is pan,
		// kept centred.
		if (isLoaded && GameApp.preferences.sound)
			get().play(volume, pitch, 0f)
	}

	companion object Sounds {

		fun clearSounds() = SoundEffect.entries.forEach { it.sound = null }

		/**
		 * Queues every file with the manager; play checks isLoaded, so sounds stay silent until
		 * loading completes.
		 */
		fun loadSounds(manager: AssetManager) = SoundEffect.entries.forEach {
			val desc = AssetDescriptor<Sound>("sounds/${it.name}.mp3", Sound::class.java, null)
			manager.load(desc)
			it.sound = ManagedAsset<Sound>(manager, desc)
		}

		fun onMenuHidden() = SoundEffect.entries.forEach {
			if (it.sound?.isLoaded == true) it.sound!!.get().resume()
		}

		fun stopSounds() = SoundEffect.entries.forEach {
			if (it.sound?.isLoaded == true) it.sound!!.get().stop()
		}

		fun pauseSounds() = SoundEffect.entries.forEach {
			if (it.sound?.isLoaded == true) it.sound!!.get().pause()
		}

	}
}
