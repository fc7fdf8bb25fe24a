package com.pritelor.push.urbanairship.config

import com.pritelor.push.config.DefaultPushConfig
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.Settings
import java.util.Locale

/**
 * Implementation of [PushConfig] with UA compliance
 */
class UrbanAirshipPushConfig : DefaultPushConfig() {

    /**
     * Whether airmail is ready
     */
    override fun hasAirmailCredentials(): Boolean {
        val context = Controller.getAppContext()

        // All three must hold: the setting is on, and neither the app secret nor the app key
        // string is blank.
        return   Settings.getBoolean("airmail_enabled", false)&&
                context.getString(R.string.AUTH_push_notification_app_secret).isNotBlank() &&
                context.getString(R.string.AUTH_push_notification_app_key).isNotBlank()

    }

    /**
     * Whether UA location services are enabled
     */
    override fun isGeoPushEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
    }

    /**
     * The minimum seconds between location refresh
     */
    override fun getGeoPushMinSeconds(): Long {
        // Falls back to 180 seconds when the setting is absent.
        return Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180L)
    }

    /**
     * The minimum distance between updates
     */
    override fun getGeoPushMinDistance(): Float {
        // Falls back to 150 when the setting is absent.
        return Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)
    }

    /**
     * The accuracy
     */
    override fun getGeoPushAccuracy(): String {
        // Lower-cased so that, for example, a stored "BALANCED" reads the same as the "balanced"
        // default.
        return Settings.getStringOrDefault(
            "CONFIG_urban_airship_geo_push_accuracy",
            "balanced"
        ).lowercase(Locale.getDefault())
    }
}
