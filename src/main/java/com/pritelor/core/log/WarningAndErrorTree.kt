package com.pritelor.core.log

import android.annotation.SuppressLint
import android.util.Log
import timber.log.Timber

/**
 * A simple [Timber.Tree] that logs warning and error messages only
 */
class WarningAndErrorTree : Timber.Tree() {
    @SuppressLint("LogNotTimber") // This is only be called from Timber
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Android log calls need a tag, so untagged messages get a fixed placeholder.
        val printingTag = tag ?: "NO_TAG"

        // Only WARN and ERROR reach Logcat; VERBOSE, DEBUG, INFO and ASSERT are dropped.
        when (priority) {
            Log.WARN -> {
                if (t == null) {
                    Log.w(printingTag, message)
                } else {
                    Log.w(printingTag, message, t)
                }
            }

            Log.ERROR -> {
                if (t == null) {
                    Log.e(printingTag, message)
                } else {
                    Log.e(printingTag, message, t)
                }
            }
        }
    }
}
