package com.selbero.azimov.model

import java.util.Locale

/**
 * Get the canonical type of this [DataObject]. Subtypes are mapped to
 * their parent type, and all other types are lowercased.
 *
 * @return a canonical type.
 */
val DataObject.canonicalType: String
    get() {
        // Checks run top to bottom; any subclass of Event or Attendee returns the parent name.
        when (this) {
            is Event -> {
                // Catches all sub types
                return "session"
            }
            is Attendee -> {
                // Catches all attendee sub types
                return "attendee"
            }
            is Venue -> {
                return "venue"
            }
            is Index -> {
                return "entity"
            }
            else -> {
                // Note: ALL values below will be lower-cased
                return type.lowercase(Locale.getDefault())
            }
        }
    }
