/*
 * Stores sponsorship data as one JSON string in the synchronous preferences and reads it back,
 * with both calls running on the IO dispatcher. set serializes with the shared gson instance and
 * writes under a fixed key, and get reads that same key and parses it, returning a default
 * SponsorshipData whenever the value is missing, of the wrong type or unparseable.
 */
package com.pritelor.library.feature.sponsorship.data.local

import com.pritelor.core.model.PreferenceHelper
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.selbero.azimov.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A [LocalSponsorshipSource] implementation that stores sponsorship data in shared preferences.
 */
open class PrefsLocalSponsorshipSource(
    protected open val preferenceHelper: PreferenceHelper = PreferenceHelper()
) : LocalSponsorshipSource {

    companion object {
        private const val TAG = "PrefsLocalSponsorshipSource"
    }

    /**
     * Stored JSON uses snake_case names, so displayInterval is written as display_interval; set
     * and get share this instance so the names round-trip.
     */
    protected val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    override suspend fun set(data: SponsorshipData) {
        return withContext(Dispatchers.IO) {
            val prefValue = gson.toJson(data)
            // Preference key kept under the "local" package name
            val key = "com.pritelor.library.feature.sponsorship.data.local.SponsorshipData"
            // The key string is repeated in get; the two must stay identical or get stops finding
            // the stored value.
            preferenceHelper.getSyncPreference().putString(key, prefValue)
        }
    }

    override suspend fun get(): SponsorshipData {
        return withContext(Dispatchers.IO) {
            // Preference key kept under the "local" package name
            val key = "com.pritelor.library.feature.sponsorship.data.local.SponsorshipData"
            var value: String? = null
            try {
                // An absent key yields the empty default, which takeIf turns into null so parsing
                // is skipped.
                value = preferenceHelper.getSyncPreference().getString(key, "").takeIf { it.isNotEmpty() }
            } catch (ex: ClassCastException) {
                Log.warn(
                    TAG,
                    "Could not retrieve $key from preferences. Returning empty data.",
                    ex
                )
            }
            if (null != value) {
                try {
                    // A null parse result falls through to the default below.
                    val data: SponsorshipData? = gson.fromJson<SponsorshipData>(value, SponsorshipData::class.java)
                    if (data != null) {
                        return@withContext data
                    }
                } catch (ex: JsonParseException) {
                    Log.warn(
                        TAG,
                        "Could not deserialize value of $value after retrieving $key from preferences. Returning empty data",
                        ex
                    )
                }
            }
            // The fallback has displayInterval 0, no assets and expires 0.
            return@withContext SponsorshipData()
        }
    }
}
