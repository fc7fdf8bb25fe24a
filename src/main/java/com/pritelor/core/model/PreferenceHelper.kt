/*
 * Open indirection over the global, sync-user and per-event preference stores, so a subclass can
 * replace the Preference that each method returns.
 */
package com.pritelor.core.model

import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.Sync

open class PreferenceHelper {
    open fun getGlobalPreference(): Preference {
        return PrefsGlobal.getInstance()
    }

    open fun getSyncPreference(): Preference {
        return Sync.getUserPrefs()
    }

    open fun getEventPreference(event: String): Preference {
        return Sync.getPrefs(event)
    }
}
