/*
 * Reports timed-mode achievements from the board's marked lines, the turn count and the score,
 * using the timed ids and leaderboard.
 */
package app.game

import app.model.Rules
import app.screens.GameScreen

class TimedScoreReporter : Rules() {

    override val leaderboardId get() = ids.timedLeaderboardId()

    override fun reportScore(game: GameScreen) {
        val board = game.board

        // The first true condition wins, so markedCount is read only when both row and column
        // pairs miss; six marked lines get their own id here.
        when {
            board.markedRowCount == 1 && board.markedColCount == 1 -> report(ids.timedLines1())
            board.markedRowCount == 2 && board.markedColCount == 2 -> report(ids.timedLines2())
            board.markedCount == 3 -> report(ids.timedLines3())
            board.markedCount == 4 -> report(ids.timedLines4())
            board.markedCount == 5 -> report(ids.timedLines5())
            board.markedCount == 6 -> report(ids.timedLines6())
        }

        // Exact equality, so a milestone reports only on the turn that hits it.
        when (game.turns.value) {
            100 -> report(ids.timedScore100())
            250 -> report(ids.timedScore250())
            500 -> report(ids.timedScore500())
            1000 -> report(ids.timedScore1000())
        }

        val score = game.score.score
        // Both range ends are inclusive and the first match wins: 25000 reports timedPoints10k,
        // and anything under 10000 reports nothing.
        when (score) {
            in (10000..25000) -> report(ids.timedPoints10k())
            in (25000..50000) -> report(ids.timedPoints25k())
            in (50000..100000) -> report(ids.timedPoints50k())
            in (100000..250000) -> report(ids.timedPoints100k())
            in (250000..500000) -> report(ids.timedPoints250k())
            in (500000..1000000) -> report(ids.timedPoints500k())
            in (1000000..Long.MAX_VALUE) -> report(ids.timedPoints1m())
            else -> {
            }
        }
    }
}
