package app.game

import com.melrifen.tetrocrate.R

/**
 * The Android string resources that the platform services read by id.
 */
object StringIds {
    /** The store's link for an app, completed with its package name. */
    val storeLink = R.string.store_link

    /** The store's web page for an app, completed with its package name. */
    val storeUrl = R.string.store_url
}
