/*
 * Hands out preference stores: one global store, and one store per account key created with the
 * app context. initialize has nothing to set up.
 */
package com.pritelor.core.encryption

import android.content.Context
import com.pritelor.core.AppComponent
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.PrefsGlobal

/**
 * Keeps the app-wide preferences and one preference file per account key.
 */
class SecureStorage(private val context: Context) : AppComponent {

    override fun initialize() {}

    /**
     * Doesn't use the context, unlike getPreference.
     */
    fun getGlobalPreferences(): Preference = PrefsGlobal.getInstance()

    fun getPreference(key: String): Preference = Prefs.getInstance(context, key)

    fun clearPreference(key: String) {
        // Empties every entry in the key's shared preferences; apply commits in memory at once and
        // writes to disk in the background.
        getPreference(key).getSharedPrefs().edit().clear().apply()
    }
}
