/*
 * Domain view of one recommendation for an object, with its ids and optional phrase.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class RecommendationDTO(
    val objectId: String,
    val objectType: ObjectTypeDTO,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
