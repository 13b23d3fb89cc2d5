// Stand-ins for Play In-App Review: ReviewManagerFactory, ReviewManager and ReviewInfo. The manager
// counts the flows it was asked for and launched.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

class ReviewInfo

class ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo> {
        requested++
        return Task<ReviewInfo>().apply { setResult(ReviewInfo()) }
    }

    fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void?> {
        // Only counts; no review dialog is shown.
        launched++
        return Task<Void?>().apply { setResult(null) }
    }

    companion object {
        var requested = 0
        var launched = 0
    }
}

object ReviewManagerFactory {
    @JvmStatic fun create(context: Context) = ReviewManager()
}
