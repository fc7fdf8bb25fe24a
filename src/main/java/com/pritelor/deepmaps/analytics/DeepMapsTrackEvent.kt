/*
 * Base class for the map analytics events. Each subclass supplies a name and fills one shared
 * mutable property map, usually from its init block. Equality and hashing combine the name and the
 * properties.
 */
package com.pritelor.deepmaps.analytics

import android.location.Location
import com.pritelor.analytics2.domain.TrackEvent

abstract class DeepMapsTrackEvent : TrackEvent {

    /**
     * The backing store returned by properties, so subclasses and callers all change this same
     * map.
     */
    private val attributes: MutableMap<String, Any?> = mutableMapOf()

    override val properties: MutableMap<String, Any?>
        get() = attributes

    override fun equals(other: Any?) =
        other is DeepMapsTrackEvent && other.name == name && other.properties == properties

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + properties.hashCode()
        return result
    }

    /**
     * Does nothing on null. Otherwise it writes five keys, and nullable fields are stored as null
     * values.
     */
    protected fun addObjectInfo(info: DataObjectInfo?) {
        info ?: return
        properties["originalSerial"] = info.originalSerial
        properties["objectId"] = info.serial
        properties["objectType"] = info.type
        properties["objectSubType"] = info.subType
        properties["objectName"] = info.name
    }

    /**
     * Stores the coordinates as "lat,lng" text, for example "51.5,-0.12". A null location adds no
     * key.
     */
    protected fun putLocation(key: String, location: Location?) {
        location ?: return
        properties[key] = "${location.latitude},${location.longitude}"
    }

}
