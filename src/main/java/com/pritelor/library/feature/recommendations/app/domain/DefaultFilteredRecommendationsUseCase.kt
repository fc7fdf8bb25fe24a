/*
 * Produces filtered recommendation lists. It takes the first stored preference, then for every
 * list the base use case emits builds a fresh RecommendationFilter. It applies the request's
 * overrides and wraps the result with the filter's final state.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.selbero.azimov.enums.DataObjectType
import com.selbero.azimov.interfaces.AccessRestrictionValidator
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.DataObject
import io.reactivex.Observable
import java.util.Calendar

/**
 * The default mapper turns a RecommendationDTO into a DataObject by resolving its short object
 * type and looking up its object id as a serial.
 */
class DefaultFilteredRecommendationsUseCase(private val recommendationsUseCase: RecommendationsUseCase,
                                            private val config: RecommendationsConfig,
                                            private val preference: Observable<Preference>,
                                            private val calendar: Calendar,
                                            private val accessRestrictionValidator: AccessRestrictionValidator,
                                            private val mapper: (RecommendationDTO) -> DataObject = { recommendation ->
                                              DataObjectType.getFromShortType(recommendation.objectType.type)
                                                .getDataObjectFromSerial(recommendation.objectId)
                                            }) : FilteredRecommendationsUseCase {
  override fun fetchFiltered(request: FilteredRequest): Observable<FilteredResponse> {
    // firstElement means later preference changes are not picked up by this stream, and an empty
    // preference source yields no responses at all.
    return preference.firstElement().toObservable()
      .flatMap { pref ->
        recommendationsUseCase
          .fetchRecommendations(request)
          .map { recommendations ->
            val filter = RecommendationFilter(request.source, config, pref, calendar, accessRestrictionValidator, mapper)
              .apply {
                // A non-null request value overrides the filter's own default; null keeps that
                // default.
                showOnNow = request.filter.showOnNow ?: showOnNow
                setSerialFilter(request.filter.objectIds)
              }
            val filtered = filter.filter(recommendations)
            // showOnNow and hasMatches are read after filter() runs, so they reflect the filter's
            // state once filtering has finished.
            FilteredResponse(filtered, filter.showOnNow, filter.hasMatches)
          }
      }
  }
}
