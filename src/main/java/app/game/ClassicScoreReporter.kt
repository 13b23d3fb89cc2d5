/*
 * Reports classic-mode achievements for a game, choosing ids from the shared ids object by the
 * board's marked lines, the turn count and the score.
 */
package app.game

import app.model.Rules
import app.screens.GameScreen

class ClassicScoreReporter : Rules() {

    override val leaderboardId get() = ids.classicLeaderboardId()

    override fun reportScore(game: GameScreen) {
        val board = game.board
        // Only the first matching branch reports, so a board with one marked row and one marked
        // column never reaches the markedCount checks.
        if (board.markedRowCount == 1 && board.markedColCount == 1) {
            report(ids.singleLine())
        } else if (board.markedRowCount == 2 && board.markedColCount == 2) {
            report(ids.doubleLines())
        } else if (board.markedCount == 3) {
            report(ids.tripleLines())
        } else if (board.markedCount == 4) {
            report(ids.quadLines())
        } else if (board.markedCount == 5) {
            report(ids.fiveLines())
        }

        // Matches exact turn counts only, so each milestone reports just on that turn.
        when (game.turns.value) {
            100 -> report(ids.score100())
            250 -> report(ids.score250())
            500 -> report(ids.score500())
            1000 -> report(ids.score1000())
        }

        val score = game.score.score
        // Ranges include both ends and the first match wins, so a score of 10000 reports points5k;
        // scores below 5000 report nothing.
        when (score) {
            in (5000..10000) -> report(ids.points5k())
            in (10000..25000) -> report(ids.points10k())
            in (25000..50000) -> report(ids.points25k())
            in (50000..100000) -> report(ids.points50k())
            in (100000..250000) -> report(ids.points100k())
            in (250000..500000) -> report(ids.points250k())
            in (500000..1000000) -> report(ids.points500k())
            in (1000000..Long.MAX_VALUE) -> report(ids.points1m())
            else -> {
            }
        }
    }
}
