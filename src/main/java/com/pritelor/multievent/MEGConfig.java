/*
 * Reads multi-event settings from app resources and the shared config on every call, and converts
 * durations into milliseconds.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;

import java.util.concurrent.TimeUnit;

public class MEGConfig {

    private final Context context;

    public MEGConfig(Context context) {
        this.context = context;
    }

    public String getListStyle() {
        String style = context.getString(R.string.CONFIG_multi_event_list_all_style);

        // Accepts only the three known styles; any other resource value, such as "grid", falls
        // back to "list".
        switch (style) {
            case "list":
            case "tile":
            case "tile_overlay": return style;
        }

        return "list";
    }

    public boolean isShowCity() {
        return context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city);
    }

    public boolean isShowDates() {
        return context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates);
    }

    public long getRecentlyViewedLimitMillis() {
        int days = context.getResources().getInteger(R.integer.CONFIG_multi_event_recently_viewed_limit_days);
        // A resource value of 7 days becomes 604,800,000 ms.
        return TimeUnit.DAYS.toMillis(days);
    }

    public long getCacheTimeoutMillis() {
        // An interval of 15 minutes yields 900,000 ms.
        return TimeUnit.MINUTES.toMillis(CONFIG.multiEventCatalogRefreshIntervalMinutes());
    }

}
