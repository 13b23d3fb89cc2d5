// Short names that the code calls on real libGDX and ktx classes (their minified builds), as
// extensions that hand on to the real members. Brought in with `import minified.*`.
package minified

import com.badlogic.gdx.Application
import com.badlogic.gdx.Files
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Net
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetLoaderParameters
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.AssetLoader
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.FloatArray
import com.badlogic.gdx.utils.IntArray
import com.badlogic.gdx.utils.IntSet
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue
import com.badlogic.gdx.utils.Logger
import com.badlogic.gdx.utils.Pool
import com.badlogic.gdx.utils.TimeUtils
import com.badlogic.gdx.utils.reflect.Field
import com.badlogic.gdx.utils.viewport.Viewport
import java.io.Reader
import ktx.assets.Asset

// Application
/** getPreferences */
fun Application.c(name: String): Preferences = getPreferences(name)

/** getLogLevel */
fun Application.n(): Int = logLevel

private val startNanos = TimeUtils.nanoTime()

/** Seconds played since the game was loaded. */
fun Application.m(): Float = TimeUtils.timeSinceNanos(startNanos) / 1e9f

// Preferences
/** getInteger */
fun Preferences.b(key: String, defValue: Int): Int = getInteger(key, defValue)

/** putInteger */
fun Preferences.a(key: String, value: Int): Preferences = putInteger(key, value)

// Files and file handles
/** internal */
fun Files.b(path: String): FileHandle = internal(path)

/** local */
fun Files.d(path: String): FileHandle = local(path)

/** read */
fun FileHandle.n() = read()

/** write */
fun FileHandle.w(append: Boolean) = write(append)

/** length */
fun FileHandle.f() = length()

/** reader */
fun FileHandle.s(): Reader = reader()

// Graphics, net, sound
/** getDensity */
fun Graphics.e() = density

/** openURI */
fun Net.a(uri: String) = openURI(uri)

/** play */
fun Sound.x(volume: Float, pitch: Float, pan: Float) = play(volume, pitch, pan)

/** stop */
fun Sound.b() = stop()

/** pause */
fun Sound.a() = pause()

// Cameras, viewports, batches
/** position */
val Camera.a: Vector3 get() = position

/** combined */
val Camera.f: Matrix4 get() = combined

/** getCamera */
fun Viewport.c(): Camera = camera

/** getWorldWidth */
fun Viewport.i() = worldWidth

/** getWorldHeight */
fun Viewport.h() = worldHeight

/** project */
fun Viewport.m(worldCoords: Vector2): Vector2 = project(worldCoords)

/** begin */
fun SpriteBatch.h() = begin()

/** end */
fun SpriteBatch.c() = end()

/** setProjectionMatrix */
fun SpriteBatch.T(matrix: Matrix4) = setProjectionMatrix(matrix)

// Assets
/** setLoader */
fun <T, P : AssetLoaderParameters<T>> AssetManager.h0(type: Class<T>, loader: AssetLoader<T, P>) = setLoader(type, loader)

/** setLogger */
fun AssetManager.i0(logger: Logger) = setLogger(logger)

/** getFileHandleResolver */
fun AssetManager.K(): FileHandleResolver = fileHandleResolver

/** load */
fun <T> AssetManager.e0(descriptor: AssetDescriptor<T>) = load(descriptor)

/** isLoaded */
fun AssetManager.c0(fileName: String, type: Class<*>) = isLoaded(fileName, type)

/** get */
fun <T> AssetManager.B(descriptor: AssetDescriptor<T>): T = get(descriptor)

/** fileName */
val <T> AssetDescriptor<T>.a: String get() = fileName

/** type */
val <T> AssetDescriptor<T>.b: Class<T> get() = type

/** asset */
fun <T> Asset<T>.b(): T = asset

// Vectors and matrices
/** x */
var Vector3.q: Float
    get() = x
    set(value) {
        x = value
    }

/** y */
var Vector3.r: Float
    get() = y
    set(value) {
        y = value
    }

/** z */
var Vector3.s: Float
    get() = z
    set(value) {
        z = value
    }

/** set */
fun Vector3.r(values: kotlin.FloatArray): Vector3 = set(values)

/** set */
fun Vector3.q(vector: Vector3): Vector3 = set(vector)

/** set */
fun Vector3.p(x: Float, y: Float, z: Float): Vector3 = set(x, y, z)

/** dst */
fun Vector3.f(vector: Vector3) = dst(vector)

/** scl */
fun Vector3.o(scalar: Float): Vector3 = scl(scalar)

/** add */
fun Vector3.a(x: Float, y: Float, z: Float): Vector3 = add(x, y, z)

/** add */
fun Vector3.b(vector: Vector3): Vector3 = add(vector)

/** sub */
fun Vector3.t(vector: Vector3): Vector3 = sub(vector)

/** x */
val Vector2.q: Float get() = x

/** y */
val Vector2.r: Float get() = y

/** set */
fun Vector2.j(x: Float, y: Float): Vector2 = set(x, y)

/** set */
fun Vector2.k(vector: Vector2): Vector2 = set(vector)

/** add */
fun Vector2.a(x: Float, y: Float): Vector2 = add(x, y)

/** sub */
fun Vector2.l(x: Float, y: Float): Vector2 = sub(x, y)

/** scl */
fun Vector2.i(x: Float, y: Float): Vector2 = scl(x, y)

/** rotateDeg */
fun Vector2.f(degrees: Float): Vector2 = rotateDeg(degrees)

/** setToTranslation */
fun Matrix4.C(x: Float, y: Float, z: Float): Matrix4 = setToTranslation(x, y, z)

/** setTranslation */
fun Matrix4.E(x: Float, y: Float, z: Float): Matrix4 = setTranslation(x, y, z)

/** translate */
fun Matrix4.F(x: Float, y: Float, z: Float): Matrix4 = translate(x, y, z)

/** setToRotation */
fun Matrix4.B(axisX: Float, axisY: Float, axisZ: Float, degrees: Float): Matrix4 = setToRotation(axisX, axisY, axisZ, degrees)

/** rotate */
fun Matrix4.l(axisX: Float, axisY: Float, axisZ: Float, degrees: Float): Matrix4 = rotate(axisX, axisY, axisZ, degrees)

/** scale */
fun Matrix4.n(scaleX: Float, scaleY: Float, scaleZ: Float): Matrix4 = scale(scaleX, scaleY, scaleZ)

/** setToTranslationAndScaling */
fun Matrix4.D(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float): Matrix4 =
    setToTranslationAndScaling(x, y, z, scaleX, scaleY, scaleZ)

/** getScaleX */
fun Matrix4.c() = scaleX

/** apply */
fun Interpolation.b(start: Float, end: Float, a: Float) = apply(start, end, a)

// g3d
/** materials */
val ModelInstance.a: com.badlogic.gdx.utils.Array<Material> get() = materials

/** transform */
val ModelInstance.e: Matrix4 get() = transform

/** getRenderables */
fun ModelInstance.a(renderables: com.badlogic.gdx.utils.Array<Renderable>, pool: Pool<Renderable>) = getRenderables(renderables, pool)

/** get: the colour attribute of that type. */
fun Material.B(type: Long): z0.b_2 = z0.b_2(get(type) as ColorAttribute)

// Collections
/** size */
val IntSet.a: Int get() = size

/** add */
fun IntSet.a(value: Int) = add(value)

/** contains */
fun IntSet.d(value: Int) = contains(value)

/** remove */
fun IntSet.g(value: Int) = remove(value)

/** clear */
fun IntSet.c() = clear()

/** size */
val com.badlogic.gdx.utils.Array<*>.r: Int get() = size

/** add */
fun <T> com.badlogic.gdx.utils.Array<T>.e(value: T) = add(value)

/** ensureCapacity */
fun com.badlogic.gdx.utils.Array<*>.j(additional: Int) = ensureCapacity(additional)

/** size */
val FloatArray.b: Int get() = size

/** get */
fun FloatArray.h(index: Int) = get(index)

/** ensureCapacity */
fun FloatArray.f(additional: Int) = ensureCapacity(additional)

/** add */
fun FloatArray.a(value: Float) = add(value)

/** size */
val IntArray.b: Int get() = size

/** get */
fun IntArray.g(index: Int) = get(index)

/** ensureCapacity */
fun IntArray.f(additional: Int) = ensureCapacity(additional)

/** add */
fun IntArray.a(value: Int) = add(value)

// Json and reflection
/** asString */
fun JsonValue.p(): String = asString()

/** fromJson */
fun <T> Json.e(type: Class<T>, reader: Reader): T = fromJson(type, reader)

/** isFinal */
fun Field.h() = isFinal

/** set */
fun Field.l(obj: Any?, value: Any?) = set(obj, value)

/** get */
fun Field.a(obj: Any?): Any? = get(obj)
