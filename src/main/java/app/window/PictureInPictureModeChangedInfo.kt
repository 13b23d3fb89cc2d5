/*
 * Carries the picture-in-picture mode flag, plus the new Configuration when the secondary
 * constructor receives one.
 */
package app.window

import android.content.res.Configuration

class PictureInPictureModeChangedInfo(val isInPictureInPictureMode: Boolean) {
    private var configuration: Configuration? = null

    constructor(isInPictureInPictureMode: Boolean, newConfig: Configuration) : this(isInPictureInPictureMode) {
        configuration = newConfig
    }
}
