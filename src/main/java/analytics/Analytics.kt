/*
 * Declares the analytics calls the game makes for events, scores, screen names, unlocks, timings
 * and sessions. Every method here throws NullPointerException, so a subclass must override each
 * one that gets called.
 */
package analytics

open class Analytics {
    open fun logEvent(category: String, action: String = "", label: String = "") {
        throw NullPointerException()
    }

    open fun submitScore(mode: String, score: Long) {
        throw NullPointerException()
    }

    open fun setScreenName(screenName: String) {
        throw NullPointerException()
    }

    open fun trackUnlock(type: String, id: String) {
        throw NullPointerException()
    }

    open fun trackTiming(category: String, variable: String, label: String, value: Long) {
        throw NullPointerException()
    }

    open fun startSession() {
        throw NullPointerException()
    }

    open fun stopSession() {
        throw NullPointerException()
    }

}
