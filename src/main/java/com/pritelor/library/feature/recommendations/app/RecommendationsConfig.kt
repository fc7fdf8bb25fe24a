/*
 * Settings the recommendations feature reads: sync targets, on-now timing windows in milliseconds,
 * match criteria, type mapping and display flags. EbRecommendationsApi receives it at
 * initialization.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.library.feature.recommendations.app.domain.SyncDTO

interface RecommendationsConfig {
	val onNowShowBeforeStartMillis: Long
	val syncDtos: Set<SyncDTO>
	val isRespectingPermissions: Boolean
	val isAttendeeRowThumbnailShown: Boolean
	val isOnNowEnabled: Boolean
	val matchCriteria: List<String>
	val isRandomFillerEnabled: Boolean
	val typeMapping: Map<String, String>
	val onNowHideWithTimeRemainingMillis: Long
}
