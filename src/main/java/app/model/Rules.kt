/*
 * Base of the mode rules. Subclasses override leaderboardId and reportScore, and report unlocks
 * through report, which always sends the unlock and logs analytics only when signed in. The
 * companion's AchievementIds is one table of 36 ids shared by every mode: numbered setters write
 * the slots and named getters read them, the Challenge ids in slots 0 to 17 and the Revolver ids
 * in 18 to 35.
 */
package app.model

import analytics.GameApp
import app.screens.GameScreen

/**
 * The achievements and leaderboard of a game mode. Subclasses name them and report a move; with
 * the game services signed out, nothing is sent.
 */
open class Rules {
    /**
     * Both onGameOver and showLeaderboard read this, so a subclass that overrides it changes both.
     */
    open val leaderboardId: String get() = ""

    /** Reports the achievements that the move just made earns. */
    open fun reportScore(game: GameScreen) {}

    /**
     * The unlock goes to the game services whether or not they are signed in; only the analytics
     * event waits on sign-in.
     */
    protected fun report(id: String) {
        GameApp.gameServices.unlockAchievement(id)
        if (GameApp.gameServices.isSignedIn) GameApp.analytics.trackUnlock("achievement", id)
    }

    /** Submits the final score to the mode's leaderboard. */
    fun onGameOver(score: Long) = GameApp.gameServices.submitScore(leaderboardId, score)

    fun showLeaderboard() = GameApp.gameServices.showLeaderboard(leaderboardId)

    companion object {
        // One instance for all modes, so an id set once is seen by every Rules subclass.
        val ids = AchievementIds()
    }

    /** The ids of the achievements and leaderboards, as the game services set them. */
    class AchievementIds {
        /**
         * Getters read a slot at call time, so an id set after startup is picked up by the next
         * report.
         */
        private val ids = Array(36) { "" }

        /**
         * Setter numbers are one-based: setAchievementId1 writes slot 0, which
         * classicLeaderboardId reads.
         */
        fun setAchievementId1(id: String) { ids[0] = id }
        fun setAchievementId2(id: String) { ids[1] = id }
        fun setAchievementId3(id: String) { ids[2] = id }
        fun setAchievementId4(id: String) { ids[3] = id }
        fun setAchievementId5(id: String) { ids[4] = id }
        fun setAchievementId6(id: String) { ids[5] = id }
        fun setAchievementId7(id: String) { ids[6] = id }
        fun setAchievementId8(id: String) { ids[7] = id }
        fun setAchievementId9(id: String) { ids[8] = id }
        fun setAchievementId10(id: String) { ids[9] = id }
        fun setAchievementId11(id: String) { ids[10] = id }
        fun setAchievementId12(id: String) { ids[11] = id }
        fun setAchievementId13(id: String) { ids[12] = id }
        fun setAchievementId14(id: String) { ids[13] = id }
        fun setAchievementId15(id: String) { ids[14] = id }
        fun setAchievementId16(id: String) { ids[15] = id }
        fun setAchievementId17(id: String) { ids[16] = id }
        fun setAchievementId18(id: String) { ids[17] = id }
        fun setAchievementId19(id: String) { ids[18] = id }
        fun setAchievementId20(id: String) { ids[19] = id }
        fun setAchievementId21(id: String) { ids[20] = id }
        fun setAchievementId22(id: String) { ids[21] = id }
        fun setAchievementId23(id: String) { ids[22] = id }
        fun setAchievementId24(id: String) { ids[23] = id }
        fun setAchievementId25(id: String) { ids[24] = id }
        fun setAchievementId26(id: String) { ids[25] = id }
        fun setAchievementId27(id: String) { ids[26] = id }
        fun setAchievementId28(id: String) { ids[27] = id }
        fun setAchievementId29(id: String) { ids[28] = id }
        fun setAchievementId30(id: String) { ids[29] = id }
        fun setAchievementId31(id: String) { ids[30] = id }
        fun setAchievementId32(id: String) { ids[31] = id }
        fun setAchievementId33(id: String) { ids[32] = id }
        fun setAchievementId34(id: String) { ids[33] = id }
        fun setAchievementId35(id: String) { ids[34] = id }
        /**
         * The last setter fills slot 35, which timedPoints1m reads.
         */
        fun setAchievementId36(id: String) { ids[35] = id }

        // Challenge
        fun classicLeaderboardId() = ids[0]
        /**
         * The Challenge line achievements take slots 1 to 5, the score ones 6 to 9 and the points
         * ones 10 to 17.
         */
        fun singleLine() = ids[1]
        fun doubleLines() = ids[2]
        fun tripleLines() = ids[3]
        fun quadLines() = ids[4]
        fun fiveLines() = ids[5]
        fun score100() = ids[6]
        fun score250() = ids[7]
        fun score500() = ids[8]
        fun score1000() = ids[9]
        fun points5k() = ids[10]
        fun points10k() = ids[11]
        fun points25k() = ids[12]
        fun points50k() = ids[13]
        fun points100k() = ids[14]
        fun points250k() = ids[15]
        fun points500k() = ids[16]
        fun points1m() = ids[17]

        // Revolver
        fun timedLeaderboardId() = ids[18]
        /**
         * Revolver repeats the layout from slot 18: six line achievements at 19 to 24, score ones
         * at 25 to 28, and points from 10k at 29 to 35, with no 5k entry.
         */
        fun timedLines1() = ids[19]
        fun timedLines2() = ids[20]
        fun timedLines3() = ids[21]
        fun timedLines4() = ids[22]
        fun timedLines5() = ids[23]
        fun timedLines6() = ids[24]
        fun timedScore100() = ids[25]
        fun timedScore250() = ids[26]
        fun timedScore500() = ids[27]
        fun timedScore1000() = ids[28]
        fun timedPoints10k() = ids[29]
        fun timedPoints25k() = ids[30]
        fun timedPoints50k() = ids[31]
        fun timedPoints100k() = ids[32]
        fun timedPoints250k() = ids[33]
        fun timedPoints500k() = ids[34]
        fun timedPoints1m() = ids[35]
    }
}
