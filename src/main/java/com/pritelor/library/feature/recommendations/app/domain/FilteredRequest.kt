/*
 * Recommendations request that carries a Filter; remote lookup is on unless useRemote is false.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class FilteredRequest(
    override val source: String?,
    override val objectTypes: List<ObjectTypeDTO>,
    val filter: Filter,
    override val useRemote: Boolean = true
) : RecommendationsRequest
