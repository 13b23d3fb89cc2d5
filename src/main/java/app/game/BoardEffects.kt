package app.game

import analytics.GameApp
import com.badlogic.gdx.math.Interpolation
import util.Noise
import kotlin.math.pow

class BoardEffects {
    /** Offset added to the noise inputs of [wiggleCell]. */
    var intensity = 11f

    /** Cell clearing animations, picked by [pickEffectIndex]. */
    @Transient
    private val effects: Array<(i: Int, board: Board, alpha: Float) -> Unit> = arrayOf(
            { i: Int, board: Board, alpha: Float -> fadeCell(i, board, alpha) },
            { i: Int, board: Board, alpha: Float -> flashCell(i, board, alpha) },
            { i: Int, board: Board, alpha: Float -> wiggleCell(i, board, alpha) })

    @Transient
    private val crashSounds: Array<SoundEffect> = arrayOf(SoundEffect.crash_scale, SoundEffect.crash_whirl, SoundEffect.crash_explode)

    /**
     * Tumbles the cell out of the board along a noise-driven path
     * @param i index of the cell
     * @param board
     * @param alpha  alpha of effect 0..1
     */
    fun wiggleCell(i: Int, board: Board, alpha: Float) {
        val x = Noise.primary((2.4f * i + intensity + 1f))
        val y = Noise.secondary((2.13f * i + intensity + 17f))
        val z = Noise.primary((2.33f * i + intensity + 23f))

        // Nothing moves for the first 20%, then scaleAlpha runs 0..1; alpha 0.6 gives 0.5.
        val scaleAlpha = if(alpha > 0.2f) (alpha - 0.2f) / (0.8f) else 0f
        val scale = 3 + (4 * z)

        board.cells[i].instance.transform.setToRotation(x, y, z, 360f * 0.5f * scaleAlpha * x * y)
                .setTranslation(
                        i % board.cols - (board.cols - 1) * 0.5f + (x) * 2f * scaleAlpha,
                        i / board.cols - (board.rows - 1) * 0.5f + (y + 1.2f) * scaleAlpha * 4f - 22f * scaleAlpha * scaleAlpha,
                        alpha * 5 + scale * scaleAlpha
                )
    }


    /** Shrinks the cell in place once the first quarter of the animation has passed. */
    fun fadeCell(i: Int, board: Board, alpha: Float) {
        // Stays 0 until alpha passes 0.25, then rises to 1; alpha 0.625 gives 0.5.
        val a = if(alpha > 0.25f) (alpha - 0.25f) / (0.75f) else 0f
        val scale = Interpolation.fade.apply(1f, 0f, a)
        // Centres the board on the origin: with cols 10, rows 20, cell 23 lands at (3 - 4.5, 2 -
        // 9.5) = (-1.5, -7.5).
        board.cells[i].instance.transform
                .setToTranslationAndScaling(i % board.cols - (board.cols - 1) / 2f, i / board.cols - (board.rows - 1) / 2f, alpha, scale, scale, scale)
    }

    fun playCrashSound(board: Board) {
        pickEffectIndex(board)
        // Both arrays hold three entries, so the sound index equals the effect index.
        val sound = crashSounds[(pickEffectIndex(board)) % crashSounds.size]
        // Volume rises 0.1 per marked cell (6 cells give 1.0); pitch rises one semitone per cell,
        // 1.0 at 4 cells and 2.0 at 16.
        sound.play(0.4f + 0.1f * board.markedCount, 2f.pow((board.markedCount - 4)/12f))
    }

    /**
     * @param i index of the cell
     * @param board board
     * @param alpha of the animation 0..1
     */
    fun applyEffect(i: Int, board: Board, alpha: Float) {
        effects[pickEffectIndex(board)](i, board, alpha)
    }

    fun pickEffectIndex(board: Board): Int {
        val shakeLevel = GameApp.preferences.animation
        val markCount = board.markedCount
        return when {
            // A nonzero animation setting forces one effect: 1 fade, 2 flash, 3 wiggle, 4 wraps back to
            // fade. Style 0 chooses by markedCount.
            shakeLevel > 0 -> (shakeLevel - 1) % effects.size
            markCount == 1 -> 0
            markCount == 2 -> 1
            else -> 2
        }
    }

    /**
     * Like [fadeCell], with an extra transform step that grows towards 180 as the cell shrinks
     * @param i index of the cell
     * @param board
     * @param alpha progress of the animation 0..1
     */
    fun flashCell(i: Int, board: Board, alpha: Float) {
        val a = if(alpha > 0.25f) (alpha - 0.25f) / (0.75f) else 0f
        val s = Interpolation.fade.apply(1f, 0f, a)
        board.cells[i].instance.transform
                .setToTranslationAndScaling(i % board.cols - (board.cols - 1) / 2f, i / board.cols - (board.rows - 1) / 2f, alpha, s, s, s)
                .rotate(s, s, s, (1 - s).pow(2) * 180)
    }
}
