/*
 * Stores each filter value as JSON in the sync preferences, under a key built from the filter id
 * and the value's name. Loading maps each default to its stored value and decodes it with the
 * default's runtime class. It falls back to the default when the entry cannot be read as a string
 * or cannot be parsed. Saving skips null values, so a null never overwrites what is stored.
 */
package com.pritelor.library.feature.filters.data.local

import com.pritelor.core.model.PreferenceHelper
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selbero.azimov.util.Log
import io.reactivex.Observable

open class FilterLocalDataSource(
    protected open val filterId: String,
    protected open val preferenceHelper : PreferenceHelper = PreferenceHelper()
) {

    protected open val gson = Gson()

    /**
     * Emits one list per subscription, in the same order as defaults, and never calls onComplete.
     */
    fun loadValues(
        defaults: List<FilterValue<*>>
    ): Observable<List<*>> = Observable.create { emitter ->
        emitter.onNext(
            defaults.map { loadValue(it) }
        )
    }

    protected fun <T> saveValue(
        filterValue: FilterValue<T>
    ) {
        filterValue.value?.let {
            // The runtime class of the value, not T, picks the serialized type.
            val valueAsJson = gson.toJson(filterValue.value, it::class.java)
            preferenceHelper.getSyncPreference().putString(
                preferenceKey(filterValue.filterName),
                valueAsJson
            )
        }
    }

    protected fun <T> loadValue(
        filterValue: FilterValue<T>
    ): T {
        // Key from preferenceKey, for example
        // "com.pritelor.library.feature.filters.data.sessions.track".
        val key = preferenceKey(filterValue.filterName)
        val valueAsJson = try {
            preferenceHelper.getSyncPreference().getString(key, "")
        } catch (ex: ClassCastException) {
            Log.warn(
                "FilterLocalDataSource",
                "Could not retrieve $key from preferences. Returning default of ${filterValue.value}",
                ex
            )
            return filterValue.value
        }
        return try {
            // A null default gives no class to decode into, so null is returned. A decode that
            // yields null also falls back to the default.
            filterValue.value?.let {
                gson.fromJson<T>(valueAsJson, it::class.java)
            } ?: filterValue.value
        } catch (ex: JsonParseException) {
            Log.warn(
                "FilterLocalDataSource",
                "Could not deserialize value of $valueAsJson after retrieving $key from preferences. Returning default of ${filterValue.value}",
                ex
            )
            return filterValue.value
        } catch (ex: UnsupportedOperationException) {
            Log.warn(
                "FilterLocalDataSource",
                "Could not deserialize value of $valueAsJson after retrieving $key from preferences. Returning default of ${filterValue.value}",
                ex
            )
            return filterValue.value
        }
    }

    fun saveValues(
        values: List<FilterValue<*>>
    ) {
        values.forEach { saveValue(it) }
    }

    /**
     * Joins filter id and name with dots, so different filters never share a key for the same
     * name.
     */
    protected open fun preferenceKey(filterName: String) =
        "com.pritelor.library.feature.filters.data.$filterId.$filterName"

    companion object
}
