package com.pritelor.library.feature.recommendations.app.data

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Combines a local cache with a remote backend. Each query is scoped by a source string and a list
 * of object types, and getRecommendations emits the cached list before any remotely fetched list.
 */
interface RecommendationsRepository {

    /**
     * Get a stream of the cached data followed by any remotely fetched data
     *
     * @param [source]      The source of the recommendations
     * @param [objectTypes] The types of objects to get
     */
    fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>

    /**
     * Get a stream of the cached data
     *
     * @param [source]      The source of the recommendations
     * @param [objectTypes] The types of objects to get
     */
    fun getRecommendationsLocal(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>

    /**
     * Get a stream of the recommendations from the remote backend
     *
     * @param [source]      The source of the recommendations
     * @param [objectTypes] The types of objects to get
     */
    fun getRecommendationsRemote(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>


    /**
     * Hide the list of recommendations from later results
     *
     * @param [recommendations] List of recommendations to hide
     */
    fun hideRecommendations(recommendations: List<Recommendation>): Completable
}
