/*
 * Builds the version-two favorite-toggle analytics event. It sends a readable type label and a
 * favorite or unfavorite action string, where V1 sends a 1 or 0 value. Properties are built again
 * on each read.
 */
package com.selbero.azimov.pojo

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

/**
 * Track favorites analytics V2
 */
class FavoriteTrackEventV2(private val dataObject: DataObject, private val favorited: Boolean) : TrackEvent {

    companion object {
        private const val TRACK_EVENT_NAME = "favorite_toggle.v2"
    }

    /**
     * A slug beginning with et_ is cut after its first underscore, and the remaining underscores
     * become spaces, so et_live_show gives live show. Any other slug falls back to the object's
     * canonicalType.
     */
    private fun buildEventName(): String {
        val stringBuilder = StringBuilder()
        val slug = dataObject.detailsDisplayType
        if (slug.startsWith("et_")) {
            val cleaned = slug.substring(slug.indexOf("_") + 1)
            stringBuilder.append(cleaned.replace("_", " "))
        } else {
            stringBuilder.append(dataObject.canonicalType)
        }
        return stringBuilder.toString()
    }

    override val properties: Map<String, Any> get() {
        return mapOf(
                "title" to dataObject.name(),
                "type" to buildEventName(),
                "action_value" to if (favorited) "favorite" else "unfavorite",
                "originalSerial" to dataObject.originalSerial,
                "objectId" to dataObject.objectId,
                "objectSubType" to dataObject.detailsDisplayType
        )
    }

    override val name: String get() = TRACK_EVENT_NAME

}
