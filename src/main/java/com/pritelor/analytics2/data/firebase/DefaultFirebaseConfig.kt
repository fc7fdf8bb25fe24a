/*
 * Supplies the Firebase settings from Settings flags, with analytics on and user tracking off by
 * default, plus the global preference store.
 */
package com.pritelor.analytics2.data.firebase

import com.selbero.azimov.Settings
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal

open class DefaultFirebaseConfig : FirebaseConfig {
    /**
     * Each getter reads Settings again on every access, so a changed flag is seen at the next
     * read.
     */
    override val isEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_firebase_analytics_enabled", true)

    override val isUserTrackingEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_firebase_analytics_user_tracking_enabled", false)

    override val preference: Preference
        get() = PrefsGlobal.getInstance()
}
