/*
 * Builds an analytics event for when an item's description is expanded or collapsed. The collapsed
 * flag picks one of two versioned event names, and the properties describe the data object.
 */
package com.pritelor.detail.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject

class DescriptionExpandCollapseTrackEvent(
        private val collapsed: Boolean,
        private val dataObject: DataObject) : TrackEvent {

    override val name: String get() =
        if (collapsed) "description_expand.v1" else "description_collapse.v1"

    /**
     * A getter rather than a stored map, so the properties are read from the data object each time
     * they are accessed.
     */
    override val properties: Map<String, Any> get() =
        mapOf(
            "originalSerial" to dataObject.getOriginalSerial(),
            "objectType" to dataObject.type,
            "objectSubType" to dataObject.getDetailsDisplayType(),
            "objectId" to dataObject.objectId,
            "objectName" to dataObject.name()
        )
}
