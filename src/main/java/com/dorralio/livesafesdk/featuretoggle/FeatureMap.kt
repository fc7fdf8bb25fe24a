/*
 * A String-to-Boolean map of feature states tagged with an organization id, which defaults to -1.
 * addFeature only inserts new keys and toggleFeature only changes existing ones, and each returns
 * whether it acted. addOrToggleIfExists combines them, so the value is written either way.
 */
package com.dorralio.livesafesdk.featuretoggle

class FeatureMap (
    val orgId: Int = -1

): HashMap<String, Boolean>() {
    fun addFeature(input: String, toggle: Boolean):Boolean {
        return if (this[input] == null) {
            this[input] = toggle
            true
        } else {
            false
        }
    }

    fun addOrToggleIfExists(input: String, toggle: Boolean) {
        val hadToAdd = addFeature(input, toggle)
        if (!hadToAdd) {
            toggleFeature(input, toggle)
        }
    }

    /**
     * Ignores the receiver's contents and builds a new map from the argument's orgId and entries.
     */
    fun copy(input: FeatureMap): FeatureMap {
        val new = FeatureMap(input.orgId)
        input.entries.forEach {(key, value) ->
            new.put(key, value)
        }
        return new
    }

    fun isFeatureEnabled(input:String):Boolean {
        val res = this[input]
        return (res ?: false)
    }

    fun toggleFeature(input: String, toggle: Boolean): Boolean {
        return if (this[input] != null) {
            this[input] = toggle
            true
        } else {
            false
        }
    }
}
