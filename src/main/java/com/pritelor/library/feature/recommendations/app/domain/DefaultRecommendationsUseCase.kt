/*
 * Loads recommendations from the repository, remote or local depending on the request. It keeps
 * only those whose type pair is configured, renames their recommendation type, then converts them
 * to DTOs.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Observable

class DefaultRecommendationsUseCase(
  config: RecommendationsConfig,
  private val matchesRepository: RecommendationsRepository,
  private val transformer: RecommendationDTOTransformer
) : RecommendationsUseCase {
  /**
   * Read once from config when the use case is built.
   */
  private val typeMapping = config.typeMapping

  override fun fetchRecommendations(request: RecommendationsRequest): Observable<List<RecommendationDTO>> {
    val types = request.objectTypes.asRecommendationObjectTypes()
    val recommendations = if (request.useRemote) {
      matchesRepository.getRecommendations(request.source, types)
    } else {
      matchesRepository.getRecommendationsLocal(request.source, types)
    }
      .map(this::applyTypeMapping)
      .map(transformer::toDtoList)
    return recommendations
  }

  private fun applyTypeMapping(matches: List<Recommendation>): List<Recommendation> {
    return matches
      .mapNotNull {
        // The key joins the object type and the recommendation type, e.g. "A" and "b" give
        // "A:::b". Unmapped entries are dropped; mapped ones get the mapped recommendation type.
        typeMapping["${it.objectType.type}:::${it.recommendationType}"]?.let { mapped ->
          it.copy(recommendationType = mapped)
        }
      }
  }
}
