/*
 * Supplies the shared JSON recommendation flow that subclasses complete by building the request
 * and parsing one match object. fetchRecommendations gets a request from createRequest, attaches a
 * JSON-array listener, executes it, and turns each array element into a recommendation with
 * toRecommendation before calling the callback. canRequest gates fetching on a sync account and,
 * for some type lists, on attendee-list access. Ratings are always refused with an error
 * Completable.
 */
package com.pritelor.library.feature.recommendations.app.data.remote;

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DefaultRecommendationsApi implements RecommendationsApi<JSONObject> {

    /**
     * The attendee-list check applies only when exactly one type is passed and it is "a". A null
     * list, an empty list or two or more types skip it, so types "a" and "b" together pass once a
     * sync account exists.
     */
    @Override
    public boolean canRequest(List<RecommendationObjectType> objectTypes) {

        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // We need a sync account; a request for type "a" alone also needs the attendee list to be viewable.
        return attendeeApi.hasSyncAccount()
                && (objectTypes == null || objectTypes.size() != 1 || !objectTypes.get(0).getType().equals("a") || attendeeApi.canViewAttendeeList());
    }

    @Override
    public void fetchRecommendations(
            List<RecommendationObjectType> objectTypes,
            Callback listener
    ) {

        // Make the API call.
        ApiRequest request = createRequest(objectTypes);
        // The listener is set before execute, so the result reaches it. On success a null array
        // counts as an empty result, not an error.
        request.setJsonArrayRequestListener(
                (ApiRequest.JsonArrayRequestListener) (success, sender, matches) -> {

                    // Check result.
                    if (success) {

                        // Set default.
                        JSONArray array = matches != null ? matches : new JSONArray();

                        // Convert.
                        List<ApiRecommendation> result = new ArrayList<>();
                        // Elements are converted in array order, and the result keeps that order.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                ApiRecommendation r = toRecommendation(object);
                                // An element is dropped if it isn't an object, if toRecommendation
                                // returns null, or if its object type is "invalid". For example,
                                // an array of three elements where one is a string gives at most
                                // two recommendations.
                                if (r != null
                                        && !"invalid".equals(r.getObjectType().getType())) {

                                    result.add(r);
                                }
                            }
                        }

                        // Fire.
                        listener.onSuccess(result);
                    } else {
                        // On failure the callback gets a null message, so callers have no error
                        // text to show.
                        listener.onError((String) null);
                    }
                });

        // Execute the API call.
        request.execute();
    }

    /**
     * Subscribers receive RecommendationRatingNotSupportedException through onError unless a
     * subclass overrides this method.
     */
    @Override
    public Completable rate(
            ApiRecommendation recommendation,
            boolean isGood
    ) {

        // This is not supported.
        return Completable.error(new RecommendationRatingNotSupportedException());
    }
}
