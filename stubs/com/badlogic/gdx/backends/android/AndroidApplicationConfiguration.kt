// Stand-in for libGDX's AndroidApplicationConfiguration (the Android backend is an AAR that
// Maven cannot put on the class path): the colour bits that AndroidLauncher sets.
package com.badlogic.gdx.backends.android

class AndroidApplicationConfiguration {
    @JvmField var r = 8
    @JvmField var g = 8
    @JvmField var b = 8
    /**
     * Alpha defaults to 8 here; libGDX's own configuration defaults it to 0.
     */
    @JvmField var a = 8
}
