/*
 * Keeps the current feature states in a reactive Subject, merging the organization's enabled ids
 * from the API with per-user overrides stored in SharedPreferences. Call
 * getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser first: it opens the user's preferences
 * and replays any cached API list. Until it runs, saving, loading and overrides do nothing.
 * getOrgFeatureToggleFromApi then fetches fresh ids. setTogglesFromApi caches them, builds a
 * FeatureMap, applies the overrides, adds the known ids as off and emits the result.
 */
package com.dorralio.livesafesdk.featuretoggle

import android.content.Context
import android.content.SharedPreferences
import com.zensarix.reactive.Subject
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter
import com.squareup.moshi.Moshi

object FeatureToggle {
    const val FEATURE_ON = true
    const val FEATURE_OFF = false

    /**
     * Readers treat a null value as every feature being off.
     */
    var toggles = Subject<FeatureMap>()
    private var sharedPrefKey = "sharedprefkey"
    private var currentUser = -1

    private var featureTogglePrefs: SharedPreferences? = null

    internal var featureToggleService: FeatureToggleService? = null


    /**
     * setTogglesFromApi passes an orgId here, so org 42 caches under "sharedprefkey:42".
     */
    private fun getSharedPrefKey(userId: Int):String {
        return "$sharedPrefKey:$userId"
    }

    private fun loadFeatureTogglesFromStorage(orgId:Int) {
        val moshi = Moshi.Builder().build().adapter(List::class.java)
        val savedOrgTogglesString = featureTogglePrefs?.getString(getSharedPrefKey(orgId), null)
        if (savedOrgTogglesString != null) {
            // The ids were saved as JSON strings, so the cast holds for data written by
            // saveFeatureToggleRequest. Replaying through setTogglesFromApi saves the list again
            // and emits a map.
            val togglesList = moshi.fromJson(savedOrgTogglesString) as List<String>?
            if (togglesList != null) setTogglesFromApi(togglesList, orgId)
        }
    }

    private fun saveFeatureToggleRequest(userId:Int, apiResult:List<String>) {
        val moshi = Moshi.Builder().build().adapter(List::class.java)
        val togglesString = moshi.toJson(apiResult)


        featureTogglePrefs?.edit()?.putString(getSharedPrefKey(userId), togglesString)?.apply()
    }

    fun addSavedToggleOverrides(orgId: Int, featureMap: FeatureMap): FeatureMap {
        val savedPrefs = featureTogglePrefs?.all ?: HashMap<String, Any>()

        savedPrefs.keys.forEach {
            try {
                // Override keys look like "<toggleId>:<orgId>". For orgId 42, "abc:42" and
                // "abc:-1" apply and "abc:7" is skipped. The cached list key "sharedprefkey:42"
                // also passes this check, but its value is a String, so the Boolean cast throws
                // and the catch skips it.
                val currentOrgId = it.substringAfter(":")

                // add stuff for this org and global stuff
                if (Integer.parseInt(currentOrgId) != orgId && Integer.parseInt(currentOrgId) != -1) return@forEach

                val toggleId = it.substringBefore(":")
                val value = savedPrefs[it] as Boolean
                featureMap.addOrToggleIfExists(toggleId, value)
            } catch (ex: Exception) { // in case of bad data, continue
                val breakpoint = "Found non boolean for $it"
            }
        }
        return featureMap
    }

    fun clearFromStorageAndMemory () {
        // Only the in-memory reference to the preferences is dropped; nothing stored in them is
        // removed.
        toggles.clear()
        featureTogglePrefs = null
    }

    fun getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser(userId:Int, orgId:Int, context: Context) {
        currentUser = userId

        // Each user gets their own file, for example userId 5 opens "featuretogglesharedpref5".
        val prefString = "featuretogglesharedpref${userId.toString()}"
        featureTogglePrefs = context.getSharedPreferences(prefString, Context.MODE_PRIVATE)

        loadFeatureTogglesFromStorage(orgId)

    }

    fun getListOfFeatureToggles(): Map<String, Boolean> {
        // toMutableMap makes a new map, so filling in defaults below leaves the emitted FeatureMap
        // untouched.
        val res = toggles.value?.toMutableMap() ?: FeatureMap()

        FeatureConsts.namepairs.keys.forEach {
            if (res[it] == null) res[it] = FEATURE_OFF
        }


        return res
    }

    fun getOrgFeatureToggleFromApi(orgId:Int, context: Context) {


        // Built lazily once and reused on later calls.
        if (featureToggleService == null) {
            featureToggleService = ZensaRixRestAdapter().build(context).create(FeatureToggleService::class.java)
        }

        featureToggleService?.getOrganizationFeatureToggles(orgId)?.subscribe {
            // Only ids are kept; feature names are dropped.
            val res = it.features.map {
                it.id
            }

            setTogglesFromApi(res, orgId)
        }
    }

    fun isFeatureEnabled(input: String):Boolean {
        return toggles.value?.isFeatureEnabled(input) ?: false
    }

    fun orgFeatureToggleIsLoading(orgId:Int):Boolean {

        // orgId -1 always reports loading. Any other org reports loading until the emitted map
        // carries that orgId.
        return if (orgId == -1) true
        else {
            toggles.value?.orgId != orgId
        }

    }

    fun setTogglesFromApi(apiResult: List<String>, orgId: Int) {

        // A -1 result is ignored once any map exists, so it can never replace loaded org toggles.
        // It is neither cached nor emitted.
        if (orgId == -1 && toggles.value != null) return

        // save the api response to local storage
        saveFeatureToggleRequest(orgId, apiResult)

        // Each call to the org toggles will trigger this
        val newToggles = FeatureMap(orgId)
        // Every id from the API starts enabled, and duplicate ids are ignored.
        apiResult.forEach {
            newToggles.addFeature(it, true)
        }

        // Overrides win over API values: if the API enables X but "X:42" is stored as false, X
        // ends up off for org 42.
        val togglesWithSavedOverrides = addSavedToggleOverrides(orgId, newToggles)

        FeatureConsts.namepairs.keys.forEach {
            if (togglesWithSavedOverrides[it] == null) togglesWithSavedOverrides.addFeature(it, false)
        }

        toggles.emit(togglesWithSavedOverrides)
    }

    fun toggleFeature(input: String, toggle: Boolean, orgId:Int): Boolean {
        // The override is stored even when the id is absent from the current map, so it still
        // takes effect at the next setTogglesFromApi.
        featureTogglePrefs?.edit()?.putBoolean("$input:$orgId", toggle)?.apply()

        val new = FeatureMap()

        // copy ignores new's orgId, so the emitted map keeps the current orgId, or -1 when nothing
        // has been emitted yet.
        val editedToggles = new.copy(toggles.value ?: FeatureMap())

        // Returns false for an id that is not already in the map, and that id is not added.
        val res  = editedToggles.toggleFeature(input, toggle)

        toggles.emit(editedToggles)

        return res
    }
}
