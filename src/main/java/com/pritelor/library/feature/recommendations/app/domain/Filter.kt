package com.pritelor.library.feature.recommendations.app.domain

/**
 * Criteria carried by FilteredRequest; showOnNow may be left null.
 */
data class Filter(
    val showOnNow: Boolean?,
    /**If not null, the filter will be applied for this specific objects**/
    val objectIds: List<String>? = null
)
