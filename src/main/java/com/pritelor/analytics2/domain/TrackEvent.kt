package com.pritelor.analytics2.domain

/**
 * Interface which represents each event track operation.
 *
 */
interface TrackEvent {

    /**
     * Event name.
     */
    val name: String

    /**
     * Optional set of properties for the event.
     */
    val properties: Map<String, Any?>
}
