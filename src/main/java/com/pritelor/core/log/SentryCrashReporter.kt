/*
 * Sends crash-report attributes to Sentry as tags. A Sentry client is created only when neither
 * the app's debug-mode preference nor the package's debuggable flag is set. Otherwise client stays
 * null, and setAttribute and clearAttribute do nothing.
 */
package com.pritelor.core.log

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.pritelor.core.model.Prefs
import com.pritelor.library.feature.logging.CrashReporter
import com.selbero.azimov.R
import io.sentry.Sentry
import io.sentry.SentryClient
import io.sentry.android.AndroidSentryClientFactory

class SentryCrashReporter(private val context: Context) : CrashReporter {
    private val client: SentryClient?

    init {
        val prefs = Prefs.getInstance()

        client = if (!prefs.isDebugMode && !isDebuggable(context)) {
            val dsn = context.getString(R.string.sentry_dsn)

            Sentry.init(dsn, AndroidSentryClientFactory(context))
        } else {
            null
        }
    }

    override fun setAttribute(key: String, value: Any) {
        // Values are stored as their toString() text.
        client?.context?.addTag(key, value.toString())
    }

    override fun clearAttribute(key: String) {
        client?.context?.removeTag(key)
    }

    private fun isDebuggable(context: Context): Boolean {
        // check if the package is compiled in debug mode
        return try {
            val applicationInfo = context.packageManager.getPackageInfo(
                context.packageName, 0
            ).applicationInfo
            // FLAG_DEBUGGABLE is a single bit, and a missing applicationInfo counts as flags 0,
            // meaning not debuggable.
            val debug = (applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE

            debug != 0
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package counts as non-debuggable, which leaves Sentry enabled.
            false
        }
    }
}
