/*
 * Carries whether the window is in multi-window mode, and keeps the new Configuration privately
 * when one is supplied.
 */
package app.window

import android.content.res.Configuration

class MultiWindowModeChangedInfo(val isInMultiWindowMode: Boolean) {
    private var configuration: Configuration? = null

    constructor(isInMultiWindowMode: Boolean, newConfig: Configuration) : this(isInMultiWindowMode) {
        configuration = newConfig
    }
}
