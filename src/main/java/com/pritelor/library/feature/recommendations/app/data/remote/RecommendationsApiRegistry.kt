/*
 * Registry contract: register an API per source key, look it up, and fetch recommendations for
 * optional object types as a Maybe.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Maybe

interface RecommendationsApiRegistry {
  fun register(source: String, api: RecommendationsApi<*>)

  fun getApi(source: String): RecommendationsApi<*>?

  fun getRecommendations(source: String, types: List<RecommendationObjectType>?): Maybe<List<ApiRecommendation>>
}
