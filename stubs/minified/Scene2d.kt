// Short names that the code calls on scene2d actors, tables, cells and stages (minified
// libGDX), as extensions handing on to the real members. Brought in with `import minified.*`.
package minified

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ParticleEffectActor
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.Viewport
import ktx.scene2d.KWidget

// Actor
/** clearActions */
fun Actor.a0() = clearActions()

/** getName */
fun Actor.w0(): String? = name

/** setName */
fun Actor.s1(name: String?) = setName(name)

/** setRotation */
fun Actor.k1(degrees: Float) = setRotation(degrees)

/** setScale */
fun Actor.l1(scale: Float) = setScale(scale)

/** setScaleX */
fun Actor.o1(scaleX: Float) = setScaleX(scaleX)

/** setScaleY */
fun Actor.n1(scaleY: Float) = setScaleY(scaleY)

/** setTouchable */
fun Actor.r1(touchable: Touchable) = setTouchable(touchable)

/** addListener */
fun Actor.X(listener: EventListener) = addListener(listener)

/** setVisible */
fun Actor.t1(visible: Boolean) = setVisible(visible)

/** isVisible */
fun Actor.K0() = isVisible

/** setOrigin */
fun Actor.g1(alignment: Int) = setOrigin(alignment)

/** setOrigin */
fun Actor.f1(originX: Float, originY: Float) = setOrigin(originX, originY)

/** getX */
fun Actor.y0() = x

/** getY */
fun Actor.A0() = y

/** getWidth */
fun Actor.x0() = width

/** getHeight */
fun Actor.k0() = height

/** setWidth */
fun Actor.u1(width: Float) = setWidth(width)

/** setHeight */
fun Actor.e1(height: Float) = setHeight(height)

/** setPosition */
fun Actor.i1(x: Float, y: Float) = setPosition(x, y)

/** setSize */
fun Actor.p1(width: Float, height: Float) = setSize(width, height)

/** moveBy */
fun Actor.P0(x: Float, y: Float) = moveBy(x, y)

/** getStage */
fun Actor.t0(): Stage? = stage

/** hasActions */
fun Actor.D0() = hasActions()

/** remove */
fun Actor.T0() = remove()

/** toFront */
fun Actor.C1() = toFront()

/** localToStageCoordinates */
fun Actor.O0(localCoords: Vector2): Vector2 = localToStageCoordinates(localCoords)

// Groups and layouts
/** getChildren */
fun Group.O1() = children

/** hasChildren */
fun Group.Q1() = hasChildren()

/** addActor */
fun Group.d2(actor: Actor) = addActor(actor)

/** setTransform */
fun Group.Y1(transform: Boolean) = setTransform(transform)

/** setFillParent */
fun WidgetGroup.b2(fillParent: Boolean) = setFillParent(fillParent)

/** setFillParent */
fun Widget.E1(fillParent: Boolean) = setFillParent(fillParent)

/** getPrefWidth */
fun Layout.j() = prefWidth

/** getPrefHeight */
fun Layout.q() = prefHeight

/** validate */
fun Layout.z() = validate()

/** validate */
fun Layout.B() = validate()

/** storeActor */
fun <S, T : Actor> KWidget<S>.I(actor: T): S = storeActor(actor)

// Tables
/** row */
fun Table.E2(): Cell<*> = row()

/** defaults */
fun Table.n2(): Cell<*> = defaults()

/** add */
fun Table.d2(): Cell<*> = add()

/** add */
fun Table.e2(text: CharSequence): Cell<Label> = add(text)

/** pad */
fun Table.z2(pad: Float): Table = pad(pad)

/** top */
fun Table.J2(): Table = top()

/** right */
fun Table.x2(): Table = right()

/** align */
fun Table.h2(align: Int): Table = align(align)

/** setBackground */
fun Table.F2(background: Drawable?) = setBackground(background)

/** setBackground */
fun Table.G2(drawableName: String) = setBackground(drawableName)

/** padTop */
fun Table.B2(pad: Float): Table = padTop(pad)

/** padLeft */
fun Table.D2(pad: Float): Table = padLeft(pad)

/** padLeft */
fun Table.C2(pad: Float): Table = padLeft(pad)

// Containers
/** padTop */
fun Container<*>.j2(pad: Float) = padTop(pad)

/** padBottom */
fun Container<*>.k2(pad: Float) = padBottom(pad)

/** padLeft */
fun Container<*>.l2(pad: Float) = padLeft(pad)

// Cells
/** align */
fun <T : Actor?> Cell<T>.a(align: Int): Cell<T> = align(align)

/** colspan */
fun <T : Actor?> Cell<T>.d(colspan: Int): Cell<T> = colspan(colspan)

/** expandX */
fun <T : Actor?> Cell<T>.h(): Cell<T> = expandX()

/** expand */
fun <T : Actor?> Cell<T>.g(x: Int, y: Int): Cell<T> = expand(x, y)

/** expand */
fun <T : Actor?> Cell<T>.i(): Cell<T> = expand()

/** expandY */
fun <T : Actor?> Cell<T>.b(): Cell<T> = expandY()

/** fill */
fun <T : Actor?> Cell<T>.f(): Cell<T> = fill()

/** top */
fun <T : Actor?> Cell<T>.Q(): Cell<T> = top()

/** bottom */
fun <T : Actor?> Cell<T>.R(): Cell<T> = bottom()

/** left */
fun <T : Actor?> Cell<T>.o(): Cell<T> = left()

/** right */
fun <T : Actor?> Cell<T>.G(): Cell<T> = right()

/** pad */
fun <T : Actor?> Cell<T>.t(pad: Float): Cell<T> = pad(pad)

/** pad */
fun <T : Actor?> Cell<T>.u(top: Float, left: Float, bottom: Float, right: Float): Cell<T> = pad(top, left, bottom, right)

/** padTop */
fun <T : Actor?> Cell<T>.A(pad: Float): Cell<T> = padTop(pad)

/** padBottom */
fun <T : Actor?> Cell<T>.x(pad: Float): Cell<T> = padBottom(pad)

/** padRight */
fun <T : Actor?> Cell<T>.y(pad: Float): Cell<T> = padRight(pad)

/** padLeft */
fun <T : Actor?> Cell<T>.z(pad: Float): Cell<T> = padLeft(pad)

/** size */
fun <T : Actor?> Cell<T>.C(width: Float, height: Float): Cell<T> = size(width, height)

/** prefSize */
fun <T : Actor?> Cell<T>.L(width: Float, height: Float): Cell<T> = prefSize(width, height)

/** size */
fun <T : Actor?> Cell<T>.K(size: Float): Cell<T> = size(size)

/** minSize */
fun <T : Actor?> Cell<T>.B(size: Float): Cell<T> = minSize(size)

/** width */
fun <T : Actor?> Cell<T>.S(width: Float): Cell<T> = width(width)

/** minWidth */
fun <T : Actor?> Cell<T>.F(width: Float): Cell<T> = minWidth(width)

/** height */
fun <T : Actor?> Cell<T>.m(height: Float): Cell<T> = height(height)

// Widgets
/** setFontScale */
fun Label.M1(scale: Float) = setFontScale(scale)

/** setAlignment */
fun Label.J1(alignment: Int) = setAlignment(alignment)

/** setText */
fun Label.P1(text: CharSequence?) = setText(text)

/** getText */
fun Label.H1(): CharSequence = text

/** setScaling */
fun Image.H1(scaling: Scaling) = setScaling(scaling)

/** getImageCell */
fun ImageButton.U2(): Cell<*> = imageCell

/** getImage */
fun ImageButton.T2(): Image = image

/** setChecked */
fun Button.Q2(checked: Boolean) = setChecked(checked)

/** isChecked */
fun Button.M2() = isChecked

/** start */
fun ParticleEffectActor.D1() = start()

/** getDrawable */
fun Skin.w(name: String): Drawable = getDrawable(name)

// Events and stages
/** isHandled */
fun InputEvent.g() = isHandled

/** handle */
fun InputEvent.a() = handle()

/** addActor */
fun Stage.M(actor: Actor) = addActor(actor)

/** getRoot */
fun Stage.m0(): Group = root

/** getKeyboardFocus */
fun Stage.l0(): Actor? = keyboardFocus

/** getViewport */
fun Stage.o0(): Viewport = viewport

/** setViewport */
fun Stage.x0(viewport: Viewport) = setViewport(viewport)

/** unproject */
fun Viewport.n(screenCoords: Vector3): Vector3 = unproject(screenCoords)

/** addAction */
fun Actor.V(action: com.badlogic.gdx.scenes.scene2d.Action) = addAction(action)

/** addAction */
fun com.badlogic.gdx.scenes.scene2d.actions.ParallelAction.h(action: com.badlogic.gdx.scenes.scene2d.Action) = addAction(action)

/** addActor */
fun Group.t(actor: Actor) = addActor(actor)

/** setPosition */
fun Actor.D1(x: Float, y: Float) = setPosition(x, y)

/** prefSize */
fun <T : Actor?> Cell<T>.p(size: Float): Cell<T> = prefSize(size)
