package com.pritelor.push.service

import com.pritelor.push.config.PushConfig
import com.selbero.azimov.model.Prefs

/**
 * Default implementation of the push service that uses shared preferences
 */
abstract class DefaultPushService(config: PushConfig) : PushService {

    /**
     * The push configuration of this service
     */
    open val config: PushConfig = config

    /**
     * Defaults to true, so a user who never chose is treated as opted in. Getter and setter must
     * use the same key.
     */
    override var isOptedIn: Boolean
        get() = Prefs.getDefault().getBoolean("pref_is_opted_in", true)
        set(value) {
            Prefs.getDefault().putBoolean("pref_is_opted_in", value)
        }

}
