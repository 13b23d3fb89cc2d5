/*
 * Declares adding and removing listeners that receive multi-window mode change info.
 */
package app.window

import app.util.Consumer

interface MultiWindowModeProvider {
    fun addMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>)

    fun removeMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>)
}
