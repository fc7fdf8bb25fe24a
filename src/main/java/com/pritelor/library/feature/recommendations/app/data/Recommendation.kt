/*
 * One recommended object, with its type, optional phrase and serial ids.
 */
package com.pritelor.library.feature.recommendations.app.data

data class Recommendation(
	val objectId: String,
	val objectType: RecommendationObjectType,
	val recommendationType: String,
	val recommendationPhrase: String?,
	val recommendationIds: List<String>
)
