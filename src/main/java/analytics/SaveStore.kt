/*
 * Writes one state object graph to a local file with Kryo and reads it back, deflating on save and
 * inflating on load. A file holds the version string first, followed by the root object together
 * with its class. load returns that object only when the stored string equals the version passed
 * in, and returns null otherwise. The init block registers the custom serializers and every saved
 * type before any call. Kryo numbers classes in the order they are registered, so a file can be
 * decoded only by code with the same registration order. Both save and load swallow failures.
 */
package analytics

import com.badlogic.gdx.Gdx
import app.game.Board
import app.game.BoardEffects
import app.game.BoardGrid
import app.game.BoardCell
import app.game.FloatingTextManager
import app.game.Offset
import app.game.OverlayController
import app.game.Piece
import app.game.ScoreDisplay
import app.input.Gesture
import app.model.Difficulty
import app.model.Rules
import app.particles.ParticleEffectInstance
import app.particles.ParticleSpawner
import app.screens.BaseScreen
import app.screens.ChallengeScreen
import app.screens.GameScreen
import app.screens.RevolverScreen
import app.state.DragState
import app.state.DropState
import app.state.GameOverState
import app.state.GameState
import app.state.PlayState
import app.state.RotateState
import app.state.RowClearState
import app.state.SkinHolder
import app.state.SlideState
import app.tween.Easing
import app.tween.TweenState
import app.tween.Timeline
import app.ui.MenuScreen
import com.melrifen.tetrocrate.tutorial.Tutorial
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.FloatArray
import com.badlogic.gdx.utils.IntArray
import com.badlogic.gdx.utils.IntSet
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream
import tween.accessors.ColorAccessor
import tween.accessors.ShapeAccessor
import persist.StoredValue
import com.badlogic.gdx.Application

class SaveStore
{
	private val stateName = "AppState"
	// This single Kryo instance holds every registration and is used by both save and load. Kryo
	// is not thread-safe, so overlapping calls would share its state.
	private val kryo = com.esotericsoftware.kryo.Kryo()

	

	init
	{
		kryo.fieldSerializerConfig.isOptimizedGenerics = true
		// A class missing from the registrations below draws a logged warning when it is
		// serialized.
		kryo.setWarnUnregisteredClasses(true)
		// The call order fixes the class ids: Array first, then IntArray, FloatArray and Color,
		// then the plain types, and AtomicLong last. Reordering these calls makes existing saves
		// with the same version string undecodable.
		registerArraySerializer()
		registerIntArraySerializer()
		registerFloatArraySerializer()
		registerColorSerializer()
		registerTypes()
		kryo.register(AtomicLong::class.java, AtomicLongSerializer())
	}



	private fun registerArraySerializer()
	{
		kryo.register(Array::class.java, ArraySerializer())
	}

	private fun registerTypes()
	{
		kryo.register(Class::class.java)
		kryo.register(kotlin.IntArray::class.java)
		kryo.register(kotlin.FloatArray::class.java)
		// This registers the JVM array class BoardCell[], which is separate from BoardCell itself.
		kryo.register(kotlin.Array<BoardCell>::class.java)
		// This is the libGDX IntArray, which is already registered with its own serializer; Kryo
		// keeps an existing registration, as it does for the FloatArray and Array entries further
		// down.
		kryo.register(IntArray::class.java)
		kryo.register(CharArray::class.java)
		kryo.register(FloatArray::class.java)
		kryo.register(ArrayList::class.java)
		kryo.register(BoardGrid::class.java)

		kryo.register(com.badlogic.gdx.utils.StringBuilder::class.java)
		kryo.register(StoredValue::class.java)
		kryo.register(IntSet::class.java)
		kryo.register(Board::class.java)
		kryo.register(FloatingTextManager::class.java)
		kryo.register(FloatingTextManager.FloatingText::class.java)
		kryo.register(ColorAccessor::class.java)
		kryo.register(Vector2::class.java)
		kryo.register(Vector3::class.java)
		kryo.register(Difficulty::class.java)
		kryo.register(Gesture::class.java)
		kryo.register(RowClearState::class.java)
		kryo.register(DragState::class.java)
		kryo.register(SlideState::class.java)
		kryo.register(PlayState::class.java)
		kryo.register(DropState::class.java)
		kryo.register(RotateState::class.java)
		kryo.register(SkinHolder::class.java)
		kryo.register(GameState::class.java)
		kryo.register(Piece::class.java)
		kryo.register(ScoreDisplay::class.java)
		kryo.register(Offset::class.java)
		kryo.register(BoardCell::class.java)
		kryo.register(com.badlogic.gdx.utils.Array::class.java)
		kryo.register(MenuScreen::class.java)
		kryo.register(GameOverState::class.java)
		kryo.register(GameScreen::class.java)
		kryo.register(RevolverScreen::class.java)
		kryo.register(ChallengeScreen::class.java)
		kryo.register(BaseScreen::class.java)
		kryo.register(GameApp::class.java)
		kryo.register(BoardEffects::class.java)
		kryo.register(Tutorial::class.java)
		kryo.register(OverlayController::class.java)
		kryo.register(Rules::class.java)
		kryo.register(TweenState::class.java)
		kryo.register(Timeline::class.java)
		kryo.register(Easing::class.java)
		kryo.register(ShapeAccessor::class.java)
		kryo.register(ParticleSpawner::class.java)
		kryo.register(GameScreen.SplashEffect::class.java)
		kryo.register(ParticleEffectInstance::class.java)
	}

	private fun registerColorSerializer()
	{
		kryo.register(Color::class.java, ColorSerializer())
	}

	private fun registerFloatArraySerializer()
	{
		kryo.register(FloatArray::class.java, FloatArraySerializer())
	}

	private fun registerIntArraySerializer()
	{
		kryo.register(IntArray::class.java, IntArraySerializer())
	}

	/**
	 * Loads a state from the hard drive.
	 */

	fun load(file: String, version: String): Any?
	{
		var obj: Any? = null
		var input: Input? = null

		try
		{
			// The stream is inflated here because save deflates it. If the file is missing, this
			// line throws, and input stays null.
			input = Input(InflaterInputStream(Gdx.files.local(file).read()))
			val start = TimeUtils.nanoTime()
			// The version must come first in the file and be compared before any object is read.
			// For example, a file saved with "1.2" and loaded with "1.3" returns null without
			// decoding the rest.
			if (version == kryo.readObject(input, String::class.java))
			{
				obj = kryo.readClassAndObject(input)
				if (Gdx.app.logLevel >= Application.LOG_INFO)
				{
					// the message is built but not written anywhere
					String.format(
						"'" + file + "' loaded in %.2f ms. " + obj + " instantiated",
						TimeUtils.timeSinceNanos(start) / 1000000f)
				}
			}
			else if (Gdx.app.logLevel >= Application.LOG_INFO)
			{
				// an outdated state is skipped
			}
		}
		catch (e: Exception)
		{
			// On any failure, obj stays null, and the message is only evaluated, never logged.
			if (Gdx.app.logLevel >= Application.LOG_INFO)
			{
				e.message ?: e.toString()
			}
		}

		// Closing happens here, outside the try. Every exception is caught above, so this line
		// runs on both success and failure.
		input?.close()

		return obj
	}

	/**
	 * Saves a state to the hard drive.
	 */
	fun save(state: Any?, file: String, version: String)
	{
		try
		{
			// write(false) replaces the file instead of appending to it, so a save that fails
			// partway leaves a truncated file.
			val output = Output(DeflaterOutputStream(Gdx.files.local(file).write(false)))
			val start = TimeUtils.nanoTime()
			// Closing flushes the pending deflate data; the file is incomplete until then. A failed
			// write closes it too.
			output.use {
				// The version string is written first, in the position load checks before the
				// object.
				kryo.writeObject(output, version)
				kryo.writeClassAndObject(output, state)
			}
			if (Gdx.app.logLevel >= Application.LOG_INFO)
			{
				// the message is built but not written anywhere
				String.format(
					state.toString() + " saved to '" + file + "' in %.2f ms. " + output.total() + " bytes total, " + Gdx.files.local(file).length() + " compressed",
					TimeUtils.timeSinceNanos(start) / 1000000f)
			}
		}
		catch (e: Exception)
		{
			if (Gdx.app.logLevel >= Application.LOG_INFO)
			{
				// A failed save is reported only when the log level is at least INFO.
				Gdx.app.error("SaveStore", "'" + file + "' not saved: " + (e.message ?: e.toString()))
			}
		}
	}

	internal class ArraySerializer : com.esotericsoftware.kryo.Serializer<Array<*>>()
	{

		/**
		 * This is set by setGenerics only for a final element class, and it is cleared by the next
		 * write or read. The hint therefore applies to exactly one array, and the writer and the
		 * reader must receive the same hint to choose the same branch.
		 */
		private var elementType: Class<*>? = null

		init
		{
			setAcceptsNull(true)
		}

		override fun write(kryo: com.esotericsoftware.kryo.Kryo, output: com.esotericsoftware.kryo.io.Output, array: Array<*>)
		{
			output.writeInt(array.size, true)
			// An empty array writes only its length but still clears the hint, so the hint cannot
			// carry over to a later array.
			if (array.size == 0) {
				elementType = null
            	return
			}
			val elementType = this.elementType
			if (elementType != null)
			{
				val serializer = kryo.getSerializer(elementType)
				this.elementType = null
				for (element in array)
				{
					// With a final element type known, elements are written without a class id,
					// and nulls take a marker.
					kryo.writeObjectOrNull(output, element, serializer)
				}
			}
			else
			{
				for (element in array)
				{
					kryo.writeClassAndObject(output, element)
				}
			}
		}

		override fun read(kryo: com.esotericsoftware.kryo.Kryo, input: com.esotericsoftware.kryo.io.Input, type: Class<Array<*>>): Array<*>
		{
			// The result is always an ordered array with component type Any, whatever element type
			// it had when saved.
			val result = Array<Any>(true, 16, Any::class.java)
			// The array is registered as a reference before its elements are read, so an element
			// that points back to this array resolves to it.
			kryo.reference(result)
			val length = input.readInt(true)
			result.ensureCapacity(length)
			val elementType = this.elementType
			if (elementType != null)
			{
				val serializer = kryo.getSerializer(elementType)
				this.elementType = null

				for (i in 0 until length)
				{
					result.add(kryo.readObjectOrNull(input, elementType, serializer))
				}
			}
			else
			{
				for (i in 0 until length)
				{
					result.add(kryo.readClassAndObject(input))
				}
			}
			return result
		}

		override fun setGenerics(kryo: com.esotericsoftware.kryo.Kryo, generics: kotlin.Array<Class<*>>)
		{
			// The hint is used only for final classes, because a subclass instance would otherwise
			// lose its class id.
			if (kryo.isFinal(generics[0]))
			{
				elementType = generics[0]
			}
		}
	}

	internal class AtomicLongSerializer : com.esotericsoftware.kryo.Serializer<AtomicLong>()
	{

		override fun write(kryo: com.esotericsoftware.kryo.Kryo, output: com.esotericsoftware.kryo.io.Output, obj: AtomicLong)
		{
			// The value is written as a fixed 8 bytes, and read returns a new AtomicLong rather
			// than the original one.
			output.writeLong(obj.get())
		}

		override fun read(kryo: com.esotericsoftware.kryo.Kryo?, input: com.esotericsoftware.kryo.io.Input, type: Class<AtomicLong>): AtomicLong
		{
			return AtomicLong(input.readLong())
		}
	}

	internal class FloatArraySerializer : com.esotericsoftware.kryo.Serializer<FloatArray>()
	{

		init
		{
			setAcceptsNull(true)
		}

		override fun write(kryo: com.esotericsoftware.kryo.Kryo, output: com.esotericsoftware.kryo.io.Output, array: FloatArray)
		{
			val length = array.size
			// The length is written as a variable-length int, followed by 4 bytes for each float.
			output.writeInt(length, true)
			if (length != 0)
			{
				val b = array.size
				for (i in 0 until b)
				{
					output.writeFloat(array.get(i))
				}
			}
		}

		override fun read(kryo: com.esotericsoftware.kryo.Kryo, input: com.esotericsoftware.kryo.io.Input, type: Class<FloatArray>): FloatArray
		{
			val result = FloatArray()
			kryo.reference(result)
			val length = input.readInt(true)
			result.ensureCapacity(length)
			for (i in 0 until length)
			{
				result.add(input.readFloat())
			}
			return result
		}
	}

	internal class IntArraySerializer : com.esotericsoftware.kryo.Serializer<IntArray>()
	{

		init
		{
			setAcceptsNull(true)
		}

		override fun write(kryo: com.esotericsoftware.kryo.Kryo, output: com.esotericsoftware.kryo.io.Output, array: IntArray)
		{
			val length = array.size
			output.writeInt(length, true)
			if (length != 0)
			{
				val b = array.size
				for (i in 0 until b)
				{
					// Values use the positive-optimized variable-length int, so 3 takes 1 byte but
					// -1 takes 5. read must use the same flag.
					output.writeInt(array.get(i), true)
				}
			}
		}

		override fun read(kryo: com.esotericsoftware.kryo.Kryo, input: com.esotericsoftware.kryo.io.Input, type: Class<IntArray>): IntArray
		{
			val result = IntArray()
			kryo.reference(result)
			val length = input.readInt(true)
			result.ensureCapacity(length)
			for (i in 0 until length)
			{
				result.add(input.readInt(true))
			}
			return result
		}
	}

	internal class ColorSerializer : com.esotericsoftware.kryo.Serializer<Color>()
	{

		override fun write(kryo: com.esotericsoftware.kryo.Kryo, output: com.esotericsoftware.kryo.io.Output, color: Color)
		{
			// Each channel is packed into 8 bits, so 0.5 is stored as 127 and reads back as about
			// 0.498.
			output.writeInt(Color.rgba8888(color))
		}

		override fun read(kryo: com.esotericsoftware.kryo.Kryo, input: com.esotericsoftware.kryo.io.Input, type: Class<Color>): Color
		{
			val color = Color()
			Color.rgba8888ToColor(color, input.readInt())
			return color
		}
	}
}
