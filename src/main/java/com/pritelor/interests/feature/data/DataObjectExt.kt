/*
 * Converts between data objects and object identifiers. The forward direction always builds an
 * identifier from canonicalType, detailsDisplayType and the id as a string. The reverse direction
 * only works for four type strings with numeric ids.
 */
package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.canonicalType

/**
 * Convert the [DataObject] to an [ObjectIdentifier]
 */
fun DataObject.toObjectIdentifier() = ObjectIdentifier(
    objectType = ObjectType(
        type = canonicalType,
        subtype = detailsDisplayType,
    ),
    id = "$objectId",
)

/**
 * Convert a [ObjectIdentifier] to a [DataObject]
 */
@Suppress("SpellCheckingInspection")
fun ObjectIdentifier.toDataObject(): DataObject? {
    // A non-numeric id such as "abc" returns null; "42" with type "venue" gives Venue(42); any
    // other type gives null.
    return when (id.toLongOrNull()) {
        null -> null
        else -> when (objectType.type) {
            "entity" -> Index(id.toLong())
            "session" -> Event(id.toLong())
            "venue" -> Venue(id.toLong())
            "attendee" -> Attendee(id.toLong())
            else -> null
        }
    }
}
