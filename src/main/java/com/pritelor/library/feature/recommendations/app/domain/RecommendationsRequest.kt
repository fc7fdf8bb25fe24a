/*
 * Common shape of fetch requests: an optional source, the object types and a remote flag.
 */
package com.pritelor.library.feature.recommendations.app.domain

interface RecommendationsRequest {
    val source: String?
    val objectTypes: List<ObjectTypeDTO>
    val useRemote: Boolean
}
