/*
 * Converts lists between the data-layer Recommendation and the domain RecommendationDTO, copying
 * each field, in both directions. Object types go through the extension functions in
 * RecommendationDTOTransformerKt. The order and size of the list are kept, so an empty list gives
 * an empty list. Both methods are open and can be overridden.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.Recommendation

open class RecommendationDTOTransformer {

    open fun toDtoList(recommendations: List<Recommendation>): List<RecommendationDTO> =
        recommendations.map {
            RecommendationDTO(
                it.objectId,
                it.objectType.asObjectTypeDTO(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }

    open fun toRecommendations(recommendations: List<RecommendationDTO>): List<Recommendation> =
        recommendations.map {
            Recommendation(
                it.objectId,
                it.objectType.asRecommendationObjectType(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }
}
