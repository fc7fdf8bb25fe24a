/*
 * Contract for fetching recommendations narrowed by a Filter, as a stream.
 */
package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.Observable

interface FilteredRecommendationsUseCase {
    fun fetchFiltered(request: FilteredRequest): Observable<FilteredResponse>
}
