/*
 * Contract that turns a RecommendationsRequest into a stream of recommendation lists.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Observable

interface RecommendationsUseCase {
    fun fetchRecommendations(request: RecommendationsRequest): Observable<List<RecommendationDTO>>
}
