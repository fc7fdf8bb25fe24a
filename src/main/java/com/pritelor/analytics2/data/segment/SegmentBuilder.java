/*
 * Creates the Segment Analytics client for a configured API key, or nothing when the key is empty.
 * Callers get an Optional and stay inert when there is no key.
 */
package com.pritelor.analytics2.data.segment;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Optional;
import com.segment.analytics.Analytics;
import com.segment.analytics.BooleanPreference;
import com.segment.analytics.internal.Utils;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

public class SegmentBuilder {

    private String apiKey = "";
    private final Context context;

    private SegmentBuilder(Context context) {
        this.context = context;
    }

    static SegmentBuilder create(Context context) {
        return new SegmentBuilder(context);
    }

    SegmentBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Tags the client with the key and routes its network requests through the ThreadManager
     * network executor. An empty key returns empty without touching the Segment preferences.
     */
    public Optional<Analytics> build() {
        Optional<Analytics> instance = Optional.empty();
        if (Util.isNotEmpty(apiKey)) {
            //mark attribution as already tracked
            SharedPreferences prefs = Utils.getSegmentSharedPreferences(context, apiKey);
            new BooleanPreference(prefs, "tracked_attribution", false).set(true);

            Analytics.Builder builder = new Analytics.Builder(context, apiKey);
            builder.tag(apiKey);
            builder.networkExecutor(ThreadManager.networkManager().getExecutorService());
            instance = Optional.of(builder.build());
        }
        return instance;
    }
}
