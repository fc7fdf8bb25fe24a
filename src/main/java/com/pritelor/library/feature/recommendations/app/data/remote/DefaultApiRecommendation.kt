/*
 * Plain value holder implementing ApiRecommendation; the rating use case builds one from a
 * RecommendationDTO, and data-class equality compares all five fields.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

data class DefaultApiRecommendation(
  override val objectId: String,
  override val objectType: RecommendationObjectType,
  override val recommendationType: String,
  override val recommendationPhrase: String?,
  override val recommendationSerials: Collection<String>?
) : ApiRecommendation
