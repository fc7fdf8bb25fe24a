/*
 * Builds the version-one favorite-toggle analytics event from a DataObject and a favorited flag.
 * Properties are rebuilt on every read, so they reflect the object's current fields.
 */
package com.selbero.azimov.pojo

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

/**
 * Track favorites analytics V1
 */
class FavoriteTrackEvent(private val dataObject: DataObject, private val favorited: Boolean) : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "favorite_toggle.v1"
    }

    override val properties: Map<String, Any> get() {
        val props = mutableMapOf<String, Any>()

        // favoriteType is always the literal favorite, whatever kind of object is toggled.
        props["favoriteType"] = "favorite"

        props["objectType"] = dataObject.canonicalType
        props["objectSubType"] = dataObject.detailsDisplayType
        props["objectId"] = dataObject.objectId
        props["title"] = dataObject.name()

        // The state is sent as a number: 1 when favorited, 0 when unfavorited.
        props["value"] = if (favorited) 1 else 0

        return props
    }

    override val name: String get() = TRACK_EVENT_NAME

}
