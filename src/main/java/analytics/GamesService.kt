/*
 * Offers the game-service actions sign-in, achievements, scores and leaderboards as open members.
 * Each action throws NullPointerException unless a subclass overrides it. Both sign-in entry
 * points go through signIn, which hands off to GameApp.preferences. The service id and the icon
 * name both come from name.
 */
package analytics

/**
 * Game Service integration
 */

open class GamesService() {

	/**
	 * Automatic sign in
	 */
	open fun signInAuto() = signIn(auto = true)

	/**
	 * Interactive sign in
	 */
	open fun signInInteractive() = signIn(auto = false)

	open fun incrementAchievement(id: String, increment: Long) {
		throw NullPointerException()
	}

	open fun unlockAchievement(id: String) {
		throw NullPointerException()
	}

	open fun showAchievements() {
		throw NullPointerException()
	}

	open var isSignedIn = false

	open val isSupported: Boolean
		get() = throw NullPointerException()

	open fun submitScore(id: String, score: Long) {
		throw NullPointerException()
	}

	open val name: String
		get() = "Google Play Games"

	/**
	 * With the default name "Google Play Games", the result is "google-play-games". A subclass
	 * that changes name also changes serviceId and iconName.
	 */
	val serviceId: String
		get() = name.lowercase().replace(" ", "-")

	/** The skin drawable of this service's icon. */
	val iconName: String
		get() = serviceId

	open fun showLeaderboards() {
		throw NullPointerException()
	}

	open fun showLeaderboard(id: String) {
		throw NullPointerException()
	}

	// signs in; errors are ignored
	fun signIn(auto: Boolean) {
		try {
			// An exception from this call is swallowed, so a failed sign-in leaves no trace for
			// the caller.
			GameApp.preferences.signIn(auto)
		} catch (e: Exception) {
		}
	}

}
