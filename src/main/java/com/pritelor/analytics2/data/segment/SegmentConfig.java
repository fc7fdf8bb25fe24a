/*
 * Selects the Segment API key from string resources: the debug key when Prefs reports debug mode,
 * and the release key otherwise. The choice is made again on each call.
 */
package com.pritelor.analytics2.data.segment;

import android.content.Context;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.R;

public class SegmentConfig {

    private final Context context;

    public SegmentConfig(Context context) {
        this.context = context;
    }

    String getApiKey() {
        return Prefs.getInstance().isDebugMode() ?
                context.getString(R.string.segment_analytics_api_key_debug) :
                context.getString(R.string.segment_analytics_api_key);
    }
}
