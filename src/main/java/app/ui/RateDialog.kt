/*
 * Shows a slide-in prompt built from three stacked panels: an enjoyment question, a rating request
 * and a feedback request. The caller must call show, which attaches the panels, reveals only the
 * enjoyment panel and animates the stack into view. The enjoyment panel's answers call switchPanel
 * to cross-fade to the rating or feedback panel and record that the prompt was answered. Every
 * button on those two panels calls dismiss, which removes the whole stack, and each choice is
 * logged to analytics.
 */
package app.ui

import analytics.GameApp
import app.game.JsonHelper
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import ktx.actors.plusAssign
import ktx.scene2d.KTableWidget
import ktx.scene2d.KTextButton
import ktx.scene2d.Scene2DSkin
import ktx.scene2d.scene2d

/**
 * alignment sets how each panel sits inside the stack and which edge show slides in from, while
 * dialogHeight only sets the slide distance.
 */
class RateDialog(
    val alignment: Int = Align.top,
    val dialogWidth: Float = 750f,
    private val dialogHeight: Float = 250f,
) : Stack() {

    private val enjoymentPanel: KTableWidget
    val feedbackPanel: KTableWidget
    val ratePanel: KTableWidget

    /**
     * The three panels are built in the order rate, feedback, enjoyment, and none is added to the
     * stack here. The enjoyment listeners read feedbackPanel and ratePanel only when clicked, so
     * the build order does not matter.
     */
    init {
        val rateQuestion = "Would you mind rating ${GameApp.platform.appName()}?"
        val rate = KTableWidget(Scene2DSkin.defaultSkin)
        scene2d.storeActor(rate)
        rate.align(alignment)
        val rateFrame = KTableWidget(Scene2DSkin.defaultSkin)
        rate.storeActor(rateFrame)
        rateFrame.setBackground("small-fill-down")
        val rateContent = KTableWidget(Scene2DSkin.defaultSkin)
        rateFrame.storeActor(rateContent)
        // The title cell spans both button columns and has a fixed width of dialogWidth, so the
        // two buttons in the next row share that width.
        rateContent.row().padTop(24f).width(dialogWidth).colspan(2)
        val rateLabel = Label(rateQuestion, Scene2DSkin.defaultSkin, "rate")
        rateContent.storeActor(rateLabel)
        rateLabel.setAlignment(Align.center)
        // Both button cells expand and sit at the bottom, each 84 high with 20 padding on every
        // side.
        rateContent.row().bottom().expand().pad(20f).height(84f)
        val rateNoButton = KTextButton("No, thanks", Scene2DSkin.defaultSkin, "rate-no")
        rateContent.storeActor(rateNoButton)
        rateNoButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                dismiss()
                GameApp.analytics.logEvent("Rate", "Enjoy", "Close")
            }
        })
        val rateYesButton = KTextButton("Sure, I'll rate", Scene2DSkin.defaultSkin, "rate-yes")
        rateContent.storeActor(rateYesButton)
        rateYesButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                dismiss()
                GameApp.platform.openStore()
                GameApp.analytics.logEvent("Rate", "Enjoy", "Rate")
            }
        })
        // Every panel has the same nesting: an aligned outer table, a frame table with the
        // background, and a content table. switchPanel relies on this nesting.
        ratePanel = rate

        val feedback = KTableWidget(Scene2DSkin.defaultSkin)
        scene2d.storeActor(feedback)
        feedback.align(alignment)
        val feedbackFrame = KTableWidget(Scene2DSkin.defaultSkin)
        feedback.storeActor(feedbackFrame)
        feedbackFrame.setBackground("small-fill-down")
        val feedbackContent = KTableWidget(Scene2DSkin.defaultSkin)
        feedbackFrame.storeActor(feedbackContent)
        feedbackContent.row().padTop(24f).width(dialogWidth).colspan(2)
        val feedbackLabel = Label("Would you mind giving us some feedback?", Scene2DSkin.defaultSkin, "rate")
        feedbackContent.storeActor(feedbackLabel)
        feedbackLabel.setAlignment(Align.center)
        feedbackContent.row().bottom().expand().pad(20f).height(84f)
        val feedbackNoButton = KTextButton("No, thanks", Scene2DSkin.defaultSkin, "rate-no")
        feedbackContent.storeActor(feedbackNoButton)
        feedbackNoButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                dismiss()
                GameApp.analytics.logEvent("Rate", "Dislike", "Close")
            }
        })
        val feedbackYesButton = KTextButton("Ok, sure", Scene2DSkin.defaultSkin, "rate-yes")
        feedbackContent.storeActor(feedbackYesButton)
        feedbackYesButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                dismiss()
                sendFeedback()
            }
        })
        feedbackPanel = feedback

        val question = "Enjoying ${GameApp.platform.appName()}?"
        val enjoyment = KTableWidget(Scene2DSkin.defaultSkin)
        scene2d.storeActor(enjoyment)
        enjoyment.align(alignment)
        val enjoymentFrame = KTableWidget(Scene2DSkin.defaultSkin)
        enjoyment.storeActor(enjoymentFrame)
        enjoymentFrame.setBackground("small-fill-down")
        val enjoymentContent = KTableWidget(Scene2DSkin.defaultSkin)
        enjoymentFrame.storeActor(enjoymentContent)
        enjoymentContent.row().padTop(24f).width(dialogWidth).colspan(2)
        val enjoymentLabel = Label(question, Scene2DSkin.defaultSkin, "rate")
        enjoymentContent.storeActor(enjoymentLabel)
        enjoymentLabel.setAlignment(Align.center)
        enjoymentContent.row().bottom().expand().pad(20f).height(84f)
        val enjoymentNoButton = KTextButton("Not really", Scene2DSkin.defaultSkin, "rate-no")
        enjoymentContent.storeActor(enjoymentNoButton)
        enjoymentNoButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Either answer sets the rate-prompted flag, so saying no still counts as having
                // been asked.
                switchPanel(feedbackPanel)
                GameApp.preferences.setRatePrompted(true)
            }
        })
        val enjoymentYesButton = KTextButton("Yes!", Scene2DSkin.defaultSkin, "rate-yes")
        enjoymentContent.storeActor(enjoymentYesButton)
        enjoymentYesButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                switchPanel(ratePanel)
                GameApp.preferences.setRatePrompted(true)
            }
        })
        enjoymentPanel = enjoyment
    }

    /**
     * This detaches the stack from its parent but keeps the three panels as its children.
     */
    fun dismiss() = remove()

    private fun hideActor(actor: Actor) {
        actor.isVisible = false
    }

    /**
     * The body starts with blank lines for the user's text, followed by a separator and the device
     * details. The subject is the app name followed by its version.
     */
    fun sendFeedback() {
        val body = " \n\n\n" +
                "------------------------------\n" +
                "${GameApp.platform.deviceInfo()}"

        JsonHelper.sendEmail(
            "support@studio.example",
            "${GameApp.platform.appName()} ${GameApp.platform.getVersion()}",
            body
        )
        GameApp.analytics.logEvent("Rate", "Dislike", "Feedback")
    }

    /**
     * Any currently visible panel fades to alpha 0 over 0.4s and is then hidden. The target panel
     * is raised above the others and shown straight away, so for 0.4s it overlaps the panel that
     * is fading out.
     */
    fun switchPanel(dialog: Table) {
        children.forEach { actor ->
            if (actor.isVisible) {
                val action = Actions.sequence(
                    Actions.alpha(0f, 0.4f, Interpolation.fade),
                    Actions.run { hideActor(actor) }
                )
                actor += action
            }
        }

        dialog.toFront()

        dialog.isVisible = true

        // The panel's first child is the frame and the frame's first child is the content table,
        // so this fades in the label and buttons together while the frame background appears at
        // once.
        val titleLabel = (dialog.children.first() as Group).children.first()

        titleLabel += Actions.sequence(
            Actions.alpha(0f),
            Actions.alpha(1f, 0.4f, Interpolation.fade)
        )
    }

    /**
     * Each call adds the panels again in the same order, hides them all and clears their
     * animations, so an earlier run's fades or hidden state do not carry over.
     */
    fun show(delayTime: Float): RateDialog {
        this += enjoymentPanel
        this += feedbackPanel
        this += ratePanel
        setFillParent(true)
        clearActions()
        children.forEach {
            it.isVisible = false
            it.clearActions()
        }
        enjoymentPanel.isVisible = true
        // This resets alpha to 1 in case an earlier switchPanel faded this panel to 0.
        enjoymentPanel += Actions.alpha(1f)

        // The stack stays hidden until the delay ends, so it never flashes at its final position.
        // For example, with Align.top and a height of 250 it starts at y=250 and takes 1s to reach
        // y=0. Any other alignment value, including a top corner, starts at y=-250 instead.
        isVisible = false
        // Offset by the dialog height towards the aligned edge, wait, then animate back into place
        this += Actions.sequence(
            Actions.moveTo(0f, if (alignment == Align.top) dialogHeight else -dialogHeight),
            Actions.delay(delayTime),
            Actions.show(),
            Actions.moveTo(0f, 0f, 1f, Interpolation.pow2Out)
        )

        // This draws the stack above its siblings in the parent so the prompt is not covered.
        toFront()

        GameApp.analytics.logEvent("Rate", "Show", "Dialog")
        return this
    }
}
