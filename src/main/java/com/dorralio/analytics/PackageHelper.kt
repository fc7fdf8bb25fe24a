/*
 * Groups static helpers for environment and package checks. It maps the Configs build type to the
 * companion app package and asks the PackageManager whether that package exists. It also reports
 * whether the SDK auth is flagged as production, and whether any activity can handle an intent.
 */
package com.dorralio.analytics

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.utils.Configs

class PackageHelper {
    companion object {
        const val federalPackage = "com.zensarix.application.fed_prod"
        const val commercialPackage = "com.zensarix.activites"
        const val developPackage = "com.zensarix.application.develop"
        const val stagingPackage = "com.zensarix.application.staging"

        /**
         * Starts as null until assigned. GaTrackingModel then turns null into an empty string,
         * while GaSdkWrapper passes the value on unchanged.
         */
        public var packageName: String? = null

        fun isProductionApp(): Boolean {
            // A missing SDK instance, a missing sdkAuth or a null flag all count as not
            // production.
            val is_prod = ZensaRixSDK.getInstance()?.sdkAuth?.isProduction
            if (is_prod == null || !is_prod) {
                return false
            } else {
                return true
            }
        }

        fun isZensaRixInstalled(packageManager: PackageManager): Boolean {
            // Any build type other than the three listed returns false without querying the
            // package manager.
            return when (Configs.getInstance().getBuildType()) {
                "production" -> {
                    isPackageInstalled(commercialPackage, packageManager)
                }
                "develop" -> {
                    isPackageInstalled(developPackage, packageManager)
                }
                "staging" -> {
                    isPackageInstalled(stagingPackage, packageManager)
                }
                else -> {
                    false
                }
            }
        }

        // Installed means the package is known to the package manager, enabled or not
        fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
            try {
                packageManager.getApplicationInfo(packageName, 0).enabled
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        /**
         * resolveActivity gives null when no installed activity matches the intent, so this is
         * true only if launching it would find a handler.
         */
        fun canIOpenThisIntent(context: Context, intent: Intent): Boolean {
            return intent.resolveActivity(context.getPackageManager()) != null
        }
    }
}
