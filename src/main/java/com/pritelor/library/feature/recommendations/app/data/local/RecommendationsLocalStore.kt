package com.pritelor.library.feature.recommendations.app.data.local

import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import io.reactivex.Observable

/**
 * Local persistence of recommendations scoped by source and object types. Saving replaces what was
 * stored for that scope and echoes the saved items. A null or blank source on read applies no
 * source filter.
 */
interface RecommendationsLocalStore {

    /**
     * Get the recommendations for a list of recommendation object types from the local store
     *
     * @param [source] The source to get the recommendations from
     * @param [objectTypes] The type of object to fetch recos for
     */
    fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<Recommendation>

    /**
     * Store a stream of recommendations in the local store
     *
     * @param [source]               The source of these recommendations
     * @param [objectTypes]          The object types of these recommendations
     * @param [recommendations] The stream of recommendations
     */
    fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: Observable<Recommendation>
    ): Observable<Recommendation>
}
