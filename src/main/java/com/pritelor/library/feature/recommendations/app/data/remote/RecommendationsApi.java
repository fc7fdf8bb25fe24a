package com.pritelor.library.feature.recommendations.app.data.remote;

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;

import io.reactivex.Completable;

import java.util.List;

/**
 * This interface defines a recommendations API, independent of the specific implementation details needed.
 */
public interface RecommendationsApi<T> {

    /**
     * Callback interface for requesting recommendations.
     */
    interface Callback {

        /**
         * error may be null; DefaultRecommendationsApi passes no message on failure.
         */
        void onError(String error);

        /**
         * In DefaultRecommendationsApi the list is never null but can be empty once invalid or
         * unparsable entries are dropped.
         */
        void onSuccess(List<ApiRecommendation> recommendations);
    }

    /**
     * Verifies if we actually have everything, we need to make a request to the API.
     *
     * @param objectTypes The types of objects we want to receive.
     * @return True if we <b>are able</b> to execute a request, false otherwise.
     */
    boolean canRequest(List<RecommendationObjectType> objectTypes);

    /**
     * Creates a request to fetch recommendations from the API.
     * The callback needs to be setup by the requesting client.
     *
     * @param objectTypes The requested object type.
     *                    Leave this empty to get all types.
     */
    ApiRequest createRequest(List<RecommendationObjectType> objectTypes);

    /**
     * Executes the call to request recommendations.
     *
     * @param objectTypes The requested object type.
     *                    Leave this empty to get all types.
     * @param listener    The callback to fire once we have the result.
     */
    void fetchRecommendations(
            List<RecommendationObjectType> objectTypes,
            Callback listener
    );

    /**
     * Gives a rating to an existing recommendation.
     *
     * @param recommendation Recommendation to rate.
     * @param isGood         The rating to give.
     * @return A completable for adding functionality after the rating call.
     */
    Completable rate(
            ApiRecommendation recommendation,
            boolean isGood
    );

    /**
     * Transforms raw <code>JSONObject</code> recommendations into internal recommendations.
     *
     * @param recommendationReturned The raw recommendation returned by the API.
     * @return An internal representation of the recommendation.
     */
    ApiRecommendation toRecommendation(final T recommendationReturned);
}
