/*
 * Registers the remote recommendations API in the feature's registry when its component is
 * initialized.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.recommendations.app.data.remote.EbRecommendationsApi

open class RecommendationsAppLazyInitializer : LazyInitializer<RecommendationsAppComponent>() {
	override fun initialize(component: RecommendationsAppComponent) {
		// This key matches the repository's default source, so requests with a blank source reach
		// this API.
		component.apiRegistry.register("eventbase", EbRecommendationsApi(component.recommendationsConfig));
	}
}
