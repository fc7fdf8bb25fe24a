/*
 * Adapts a Venue to the MapVenue interface, passing most calls straight through to the wrapped
 * venue.
 */
package com.pritelor.deepmaps.view.model

import com.pritelor.config.CONFIG
import com.pritelor.map.MapVenue
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue

class DeepMapVenue(private val venue: Venue) : MapVenue {

    override fun getCategoryNames(): String {
        // A venue with no category names yields an empty string, never null.
        return venue.categoryNames ?: ""
    }

    override fun getDescription(): String {
        return venue.subtitle
    }

    override fun getData(): DataObject {
        // With the config flag on and a positive related index serial, an Index for that serial
        // replaces the venue only when both names match; otherwise the venue itself is returned.
        return if (CONFIG.venueFallthroughToEventType()) {
            val serial = venue.relatedIndexSerial()
            if (serial > 0) {
                val index = Index(serial)
                if (venue.name() == index.name()) {
                    return index
                }
            }
            venue
        } else {
            venue
        }
    }

    override fun getSerial(): Long {
        return venue.getObjectId()
    }

    override fun getName(): String {
        return venue.name()
    }
}
