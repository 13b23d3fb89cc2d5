/*
 * A 10 by 10 Challenge game that reports through the classic reporter and starts a fresh game as
 * soon as it is constructed.
 */
package app.screens

import app.game.ClassicScoreReporter

/**
 * The Challenge mode: every shape from the start, and a best score of its own.
 */
class ChallengeScreen(rows: Int, cols: Int) : GameScreen(rows, cols) {
    constructor() : this(10, 10)

    override val screenName: String get() = "challenge"

    @Transient
    private val rules = ClassicScoreReporter()

    init {
        restart()
    }

    override fun loadRules() = rules
}
