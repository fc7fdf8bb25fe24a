/*
 * Dependency contract for the recommendations feature, found by class through
 * Product.getAppComponent. It supplies the API registry and config used during initialization. It
 * also supplies the sync, rating, hide and filtered-list use cases that callers such as
 * RecommendationSyncHelper read from it.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.HideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase

interface RecommendationsAppComponent : AppComponent {
	val apiRegistry: RecommendationsApiRegistry
	val syncRecommendationsUseCase: SyncRecommendationsUseCase
	val recommendationsConfig: RecommendationsConfig
	val ratingUseCase: RecommendationsRatingUseCase
	val hideRecommendationsUseCase: HideRecommendationsUseCase
	val filteredRecommendationsUseCase: FilteredRecommendationsUseCase
}
