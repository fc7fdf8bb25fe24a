/*
 * Analytics event for a search, reported as "search.v1" with the keyword, search type and result
 * count as properties.
 */
package com.pritelor.screen.search.results.analytics

import com.pritelor.analytics2.domain.TrackEvent

class SearchTrackEvent(
    private val searchKeyword: String,
    private val searchType: String,
    private val numberOfResults: Int,
) : TrackEvent {

    override val name: String
        get() = "search.v1"

    override val properties: Map<String, Any>
        get() = with(searchType) {
            // The map is rebuilt on each read. The combined "search" entry reads "<type>:
            // <keyword>", for example "city: Rome".
            mapOf(
                "search" to "$searchType: $searchKeyword",
                "keyword" to searchKeyword,
                "search_type" to searchType,
                "search_result" to numberOfResults,
            )
        }
}
