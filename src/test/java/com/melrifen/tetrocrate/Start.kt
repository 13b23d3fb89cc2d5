/*
 * Prints the game-services sign-in state after the screen description, showing whether the launch
 * signed in.
 */
package com.melrifen.tetrocrate

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): launches the game under Robolectric, runs three seconds of frames
 * and prints what the screen holds. Left out of the test run; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Play.launch()
        Play.seconds(3f)
        println(Play.describe())
        println("signed in: ${analytics.GameApp.gameServices.isSignedIn}")
    }
}
