/*
 * Declares adding and removing listeners that receive picture-in-picture mode change info.
 */
package app.window

import app.util.Consumer

interface PictureInPictureModeProvider {
    fun addPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>)

    fun removePictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>)
}
