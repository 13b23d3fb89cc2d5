package analytics

import com.badlogic.gdx.Gdx
import java.util.Locale
import com.badlogic.gdx.Application

/** When the game was loaded, for the seconds played. */
private val loadNanos = TimeUtils.nanoTime()

open class PromoManager()
{
	/**
	 * A fixed list, returned as is by getApps in this order.
	 */
	private val apps = listOf(
		AppData(
			"Magic Hat",
			"magichat",
			"A game of physics and magic",
			"market://details?id=com.example.physics"),

		AppData(
			"TetroCrate PRO",
			"tetrocratepro",
			"Ad-free paid version",
			"market://details?id=com.example.tetrocratepro"),

		AppData(
			"Dot Fight",
			"dotfight",
			"Connect-the-dots game",
			"market://details?id=com.example.dotfight"),

		AppData(
			"TetroCrate for Android Wear",
			"tetrocratewear",
			"Play on your smart-watch",
			"market://details?id=net.example.tetrocratewear"),

		AppData(
			"Tricky Twister",
			"trickytwister",
			"Color tile puzzle",
			"market://details?id=com.example.twister"))

	private val ratingEnabled: Boolean = true
	/**
	 * Two-letter codes matched against the uppercased default locale country.
	 */
	private val euCountries = hashSetOf(
			"BE", "GR", "LT", "PT", "BG", "ES", "LU", "RO",
			"CZ", "FR", "HU", "SI", "DK", "HR", "MT", "SK",
			"DE", "IT", "NL", "FI", "EE", "CY", "AT", "SE",
			"IE", "LV", "PL", "GB", "CH", "NO", "IS", "LI")

	/**
	 * Stays true until detectCountry runs.
	 */
	@Volatile
	private var inEurope = true

	/**
	 * @return the countryCode
	 */

	open val countryCode: String
		get() = throw NullPointerException()

	/**
	 * @return the language
	 */
	open val language: String
		get() = throw NullPointerException()

	/**
	 * @return the id of this store
	 */
	open val storeId: String
		get() = throw NullPointerException()

	open fun openStore()
	{
		throw NullPointerException()
	}

	open fun requestReview()
	{
		throw NullPointerException()
	}

	open val isReviewSupported: Boolean
		get() = throw NullPointerException()

	/**
	 * shows an ad
	 * @param fullscreen
	 */
	open fun showAd(fullscreen: Boolean)
	{
		throw NullPointerException()
	}

	/**
	 * @param subject subject
	 * @param message message
	 */

	open fun share(subject: String, message: String)
	{
		throw NullPointerException()
	}

	open fun rateInApp(delay: Int = 2000): Boolean
	{
		throw NullPointerException()
	}

	open val isAvailable: Boolean get() = throw NullPointerException()

	/**
	 * @return name of this store
	 */
	open val storeName: String get() = throw NullPointerException()

	/**
	 * Updates whether the default locale's country is in [euCountries]
	 */
	open fun detectCountry()
	{
		// A locale without a country gives an empty string, which is not in the set, so inEurope
		// becomes false.
		val country = (Locale.getDefault().country ?: "").uppercase()
		if (Gdx.app.logLevel >= Application.LOG_INFO)
		{
			// log level check without output
		}
		inEurope = euCountries.contains(country)
	}

	open val shareText: String get() = throw NullPointerException()

	open val playtimeSeconds: Float get() = elapsedSeconds(loadNanos)

	/**
	 * @return available apps
	 */

	open fun getApps() = apps

	open fun appName(): String = throw NullPointerException()

	open fun deviceInfo(): String = throw NullPointerException()

	open fun setFullscreen(fullscreen: Boolean): Unit = throw NullPointerException()

	open fun isReviewPrompted(): Boolean = throw NullPointerException()

	open fun isFreeVersion(): Boolean = throw NullPointerException()

	open fun packageName(): String = throw NullPointerException()

	/** Shows the privacy options. */
	open fun showPersonalData(): Unit = throw NullPointerException()

	open fun getStoreUrl(): String = throw NullPointerException()

	open fun getVersion(): String = throw NullPointerException()

	open fun isDebug() = false

	/** Saves carry this id: a save from another version is passed over. */
	fun getPlatformId() = "${Gdx.app.type} ${getVersion()}"

	companion object
	{
		fun shouldShowPromo(platform: PromoManager) = !platform.ratingEnabled
	}

	data class AppData(
		val name: String, val image: String, val description: String, val url: String)
}
