/*
 * Sends a positive or negative rating for one recommendation to the API registered for the given
 * source, copying the DTO into a DefaultApiRecommendation.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.remote.DefaultApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationApiException
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApi
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import io.reactivex.Completable

open class DefaultRecommendationsRatingUseCase(
  private val apiRegistry: RecommendationsApiRegistry
) : RecommendationsRatingUseCase {
  override fun rate(source: String?,
                    recommendation: RecommendationDTO,
                    isPositive: Boolean): Completable {
    // A null source and a source with no registered API both end in the error branch below.
    val api: RecommendationsApi<*>? = source?.let { apiRegistry.getApi(it) }
    return if (api != null) {
      // The DTO's object type is converted back to a RecommendationObjectType, and its
      // recommendationIds are passed as the serials.
      api.rate(
        DefaultApiRecommendation(objectId = recommendation.objectId,
                                 objectType = recommendation.objectType.asRecommendationObjectType(),
                                 recommendationType = recommendation.recommendationType,
                                 recommendationPhrase = recommendation.recommendationPhrase,
                                 recommendationSerials = recommendation.recommendationIds
        ),
        isPositive
      )
    } else {
      // The exception carries a null message; the error is delivered on subscription, not thrown
      // here.
      Completable.error(RecommendationApiException(null))
    }
  }
}
