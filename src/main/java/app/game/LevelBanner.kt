/*
 * Builds a banner with a dim, small LEVEL title, a level-up particle effect and the level number
 * in a scalable container. setLevel rewrites the number through one reused StringBuilder and can
 * play a zoom-in that fires the particles.
 */
package app.game

import analytics.GameApp
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ParticleEffectActor
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.StringBuilder
import ktx.actors.plusAssign
import ktx.scene2d.KContainer
import ktx.scene2d.KTable
import ktx.scene2d.Scene2DSkin

class LevelBanner : Table(), KTable {

    private val builder = StringBuilder()
    private val interpolation = Interpolation.SwingOut(1.07f)
    private val particles: ParticleEffectActor = ParticleEffectActor(ParticleEffect(GameApp.assets.levelUpEffect), true)

    private var label: Label
    private val container: Container<Actor>

    init {
        val title = Label("LEVEL", Scene2DSkin.defaultSkin, "fg")
        storeActor(title)
        title.setFontScale(0.33f)
        title += Actions.alpha(0.5f)

        storeActor(particles)

        val group = KContainer<Actor>()
        storeActor(group)
        label = Label("", Scene2DSkin.defaultSkin, "fg")
        group.storeActor(label)
        label += Actions.alpha(0.8f)
        // Transform must be on for scale actions to affect how the container and its label are
        // drawn.
        group.isTransform = true
        group.padTop(10f)
        group.padBottom(16f)
        container = group

        setLevel(0, false)
    }

    fun setLevel(no: Int, animate: Boolean): LevelBanner {
        builder.setLength(0)
        builder.append(no)
        label.setText(builder)

        if (no > 0 && animate) {
            // The origin sits at half the width and a third of the height, so the number zooms
            // around a point below its middle.
            container.setOrigin(container.prefWidth * 0.5f, container.prefHeight * 0.33f)
            // This zero-length sequence is added first, so it jumps to 12x scale and full
            // transparency before the parallel action starts. The number then shrinks to 1x over
            // 0.8 s with an overshoot and fades to 0.8 alpha over 1.2 s, and the particles start
            // 0.3 s in.
            container += Actions.sequence(Actions.scaleTo(12f, 12f), Actions.alpha(0f))
            container += Actions.parallel(
                Actions.scaleTo(1f, 1f, 0.8f, interpolation),
                Actions.alpha(0.8f, 1.2f, Interpolation.swingOut),
                Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.run { particles.start() }
                ))
        }
        return this
    }
}
