package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Completable

interface RecommendationsRatingUseCase {
    /**
     * A null source, like the nullable source in RecommendationsRequest, fails the rating.
     */
    fun rate(source:String?, recommendation: RecommendationDTO, rating:Boolean): Completable
}
