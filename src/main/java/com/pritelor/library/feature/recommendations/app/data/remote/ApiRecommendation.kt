/*
 * Contract for one recommendation exchanged with the remote layer: target object id and type,
 * recommendation type, optional phrase and serials.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

interface ApiRecommendation {
  val objectId: String
  val objectType: RecommendationObjectType
  val recommendationType: String
  val recommendationPhrase: String?
  val recommendationSerials: Collection<String>?

  companion object
}
