package com.pritelor.library.feature.recommendations.app

import com.pritelor.library.feature.recommendations.app.domain.SyncDTO

/**
 * These are feature settings. EbRecommendationsApi receives this instance when it is registered.
 */
interface RecommendationsConfig {
	val syncIntervalMillis: Long
	val syncDtos: Set<SyncDTO>
	val isAutoSyncEnabled: Boolean
	val isHideEnabled: Boolean
	val isRatingEnabled: Boolean
	val excludedIds: List<String>
	val isFilterEnabled: Boolean
	val apiParameters: Map<String, String>
	val cacheTtlMillis: Long
}
