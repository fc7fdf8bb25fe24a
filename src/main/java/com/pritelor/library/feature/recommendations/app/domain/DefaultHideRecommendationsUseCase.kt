/*
 * Hides recommendations by converting the DTOs to repository models and delegating to the
 * repository's hide Completable.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import io.reactivex.Completable
import io.reactivex.Observable

class DefaultHideRecommendationsUseCase(private val recommendationsRepository: RecommendationsRepository,
                                        private val transformer: RecommendationDTOTransformer) : HideRecommendationsUseCase {
  override fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable {
    // defer postpones the conversion until subscription, so a transformer failure arrives as an
    // error of the returned Completable rather than as a thrown exception.
    return Observable.defer {
                      Observable.just(recommendations)
                    }
                    .map {
                      transformer.toRecommendations(it)
                    }
                    .flatMapCompletable {
                      recommendationsRepository.hideRecommendations(it)
                    }
  }
}
