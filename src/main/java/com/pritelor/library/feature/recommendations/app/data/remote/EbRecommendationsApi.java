/*
 * Connects the inherited fetch flow to the matches endpoint. createRequest builds a GET request
 * that carries the config's match criteria, a short-codes flag and an optional filter of object
 * types. toRecommendation turns one returned match object into a DefaultApiRecommendation. The
 * inherited fetchRecommendations calls these two in that order and drops any null parse result.
 */
package com.pritelor.library.feature.recommendations.app.data.remote;

import android.net.Uri;
import android.util.Log;

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbRecommendationsApi extends DefaultRecommendationsApi {
    /**
     * Log tag for parse failures; Class.toString gives "class " followed by the qualified name.
     */
    private static final String logTag = EbRecommendationsApi.class.toString();
    /**
     * Supplies the match criteria that are sent with every request.
     */
    private final RecommendationsConfig config;

    public EbRecommendationsApi(final RecommendationsConfig config) {
        this.config = config;
    }

    @Override
    public ApiRequest createRequest(final List<RecommendationObjectType> objectTypes) {
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.matches);

        request.useGet();

        // Set params.
        Map<String, Object> params = new HashMap<>();

        // Criteria from the config.
        JSONArray criteria = new JSONArray(config.getMatchCriteria());
        // The config's match criteria are sent under the "criteria" key.
        params.put("criteria", Uri.encode(criteria.toString()));

        // Short codes.
        params.put("short_codes", 1);

        // Get object types.
        if (objectTypes != null && objectTypes.size() > 0) {
            // Filters are sent only for a non-null, non-empty list, so an empty list asks for all
            // types. For example, types "a" and "b" become the JSON text ["a","b"], URI-encoded
            // like the criteria.
            JSONArray arr = new JSONArray();
            for (RecommendationObjectType objectType : objectTypes) {
                arr.put(objectType.getType());
            }
            params.put("filters", Uri.encode(arr.toString()));
        }

        // Set the params.
        request.setParams(params);

        return request;
    }

    @Override
    public ApiRecommendation toRecommendation(JSONObject match) {
        // Stays null when a required key is missing, which the fetch flow treats as a dropped
        // item.
        ApiRecommendation recommendation = null;
        try {
            // "serial", "type", "match" and the nested "type" are required, because getString and
            // getJSONObject throw JSONException when they are missing. "phrase" and "serials" are
            // optional, and optString yields an empty string for a missing phrase.
            String userGeneratedId = match.getString("serial");

            RecommendationObjectType objectType = new RecommendationObjectType(match.getString("type"), null);

            JSONObject matchData = match.getJSONObject("match");
            String type = matchData.getString("type");
            String phrase = matchData.optString("phrase");

            // Get serial ids of the objects referenced
            JSONArray serialIdsArray = matchData.optJSONArray("serials");
            List<String> serialIds = new ArrayList<>();
            // The null check sits in the loop condition, so a missing "serials" array gives an
            // empty list. Entries are read with optString.
            for (int i = 0; serialIdsArray != null && i < serialIdsArray.length(); i++) {
                serialIds.add(serialIdsArray.optString(i));
            }
            recommendation = new DefaultApiRecommendation(userGeneratedId, objectType, type, phrase, serialIds);
        } catch (JSONException e) {
            // Squash recommendation
            Log.e(logTag, "JSON FAIL", e);
        }
        return recommendation;
    }
}
