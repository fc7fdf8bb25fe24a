/*
 * Analytics event for a schedule tab visit, carrying the tab's type label, title and zero-based
 * pager index as properties.
 */
package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.TrackEvent

class TabVisitTrackEvent(
    type: String,
    title: String,
    index: Int
): TrackEvent {
    override val name: String = "schedule_tab_visit.v1"
    override val properties: Map<String, Any> = mapOf(
        "type" to type,
        "title" to title,
        "index" to index
    )
}
