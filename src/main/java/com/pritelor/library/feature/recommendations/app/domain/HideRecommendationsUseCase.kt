/*
 * Contract to hide the given recommendations, signalling only completion or an error.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface HideRecommendationsUseCase {
    fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable
}
