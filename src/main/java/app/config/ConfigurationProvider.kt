/*
 * Declares how listeners that take an Android Configuration are added and removed, for
 * configuration-change notifications.
 */
package app.config

import android.content.res.Configuration
import app.util.Consumer

interface ConfigurationProvider {
    fun addConfigurationChangedListener(listener: Consumer<Configuration>)

    fun removeConfigurationChangedListener(listener: Consumer<Configuration>)
}
