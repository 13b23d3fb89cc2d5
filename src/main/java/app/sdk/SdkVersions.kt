/*
 * Reads SDK extension versions once, when the object is first loaded, and reports whether the
 * device runs Android S or an S preview. Each extension field is 0 below API 30, because
 * SdkExtensions cannot be queried there.
 */
package app.sdk

import android.annotation.SuppressLint
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.ext.SdkExtensions
import java.util.Locale

/** Runtime SDK extension versions and pre-release codename checks. */
@SuppressLint("NewApi") // Checked at runtime
object SdkVersions {
    @JvmField
    val adServices30Extension = if (SDK_INT >= 30) {
        SdkExtensionReader.getExtensionVersion(Build.VERSION_CODES.R)
    } else {
        0
    }

    @JvmField
    val extension31 = if (SDK_INT >= 30) {
        SdkExtensionReader.getExtensionVersion(Build.VERSION_CODES.S)
    } else {
        0
    }

    @JvmField
    val extension33 = if (SDK_INT >= 30) {
        SdkExtensionReader.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
    } else {
        0
    }

    @JvmField
    val adServicesExtension = if (SDK_INT >= 30) {
        SdkExtensionReader.getExtensionVersion(1000000)
    } else {
        0
    }

    @JvmStatic
    fun isSdkSOrLater(): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        return when {
            sdkInt >= Build.VERSION_CODES.S -> true
            // On API R, a pre-release build still counts as S when its codename sorts at or after
            // "S".
            sdkInt >= Build.VERSION_CODES.R -> isCodenameAtLeast(
                codename = "S",
                buildCodename = Build.VERSION.CODENAME
            )

            else -> false
        }
    }

    /**
     * Compares codenames as plain strings after uppercasing. For example, build "Tiramisu" against
     * "S" compares "TIRAMISU" with "S" and returns true, while a release build always returns
     * false.
     */
    @JvmStatic
    fun isCodenameAtLeast(codename: String, buildCodename: String): Boolean {
        if ("REL" == buildCodename) return false // Reject RELEASE build.
        // compare using uppercase letter.
        return buildCodename.uppercase(Locale.ROOT)
            .compareTo(codename.uppercase(Locale.ROOT)) >= 0
    }

    private object SdkExtensionReader {
        fun getExtensionVersion(extension: Int): Int {
            return SdkExtensions.getExtensionVersion(extension)
        }
    }
}
