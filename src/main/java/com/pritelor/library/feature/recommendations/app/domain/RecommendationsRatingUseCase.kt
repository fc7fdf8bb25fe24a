package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface RecommendationsRatingUseCase {
    /**
     * source is non-null here, unlike the nullable source in RecommendationsRequest.
     */
    fun rate(source:String, recommendation: RecommendationDTO, rating:Boolean): Completable
}
