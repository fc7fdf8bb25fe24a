package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Class abstracting Google Analytics
 */
public class GoogleAnalytics {

    private Tracker _tracker;
    private boolean _disabled;
    private boolean _userIdEnabled;
    private boolean _customDimensionUid;

    /**
     * Chooses the tracking id: debug builds read it from resources, other builds use INFO.getGoogleAnalyticsId() and
     * fall back to INFO.getGoogleAnalyticsFallbackId() when that is empty. Only an id starting with "UA-" creates a tracker;
     * anything else leaves tracking disabled and _tracker null.
     */
    public GoogleAnalytics() {
        final Context c = Controller.getAppContext();

        String analyticsId;
        if (DebugUtil.isDebug()) {
            analyticsId = c.getString(R.string.UA_number);
        } else {
            analyticsId = INFO.getGoogleAnalyticsId();

            if (TextUtils.isEmpty(analyticsId)) {
                analyticsId = INFO.getGoogleAnalyticsFallbackId();
            }
        }

        if (TextUtils.isEmpty(analyticsId) || !analyticsId.startsWith("UA-")) {
            this._disabled = true;
        } else {
            this._userIdEnabled = CONFIG.analyticsSendUserId();
            this._customDimensionUid = CONFIG.googleAnalyticsCustomDimensionUid();

            // The uid custom dimension is filled by addUserId, which returns early unless user id
            // handling is on, so turning on the dimension turns that on too.
            if (this._customDimensionUid) {
                this._userIdEnabled = true;
            }

            // get the tracker
            this._tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(Controller.getAppContext())
                    .newTracker(analyticsId);

            this._tracker.setAnonymizeIp(CONFIG.googleAnalyticsAnonymizeIp());

            this._tracker.setAppVersion(String.valueOf(Util.getVersionCode()));
        }

    }

    /**
     * Enables the usage of the GA
     */
    public void enable() {
        // _tracker is only created in the constructor, when a "UA-" id was found there; without it GA stays off.
        this._disabled = this._tracker == null;
    }

    public boolean isDisabled() {
        return this._disabled;
    }

    /**
     * Disables the usage of the GA
     */
    public void disable() {
        this._disabled = true;
    }

    /**
     * Set user id if config has
     */
    private void addUserId(Object builder) {
        // Three gates must pass: the user id config, the analytics manager's user tracking flag,
        // and a non-empty attendee name. If any fails, the hit goes out without a user id.
        if (!this._userIdEnabled) {
            return;
        }

        if (!Product.getInstance().getAnalyticsManager().isEnabled()) {
            return;
        }

        String uid = AttendeeApi.getInstance().getAttendeeName();

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // Custom dimension index 1 holds the uid. Only screen and event builders get it; any other
        // builder type only gets the tracker-level "&uid".
        if (this._customDimensionUid) {
            if (builder instanceof HitBuilders.AppViewBuilder) {
                ((HitBuilders.AppViewBuilder) builder).setCustomDimension(1, uid);
            }
            if (builder instanceof HitBuilders.EventBuilder) {
                ((HitBuilders.EventBuilder) builder).setCustomDimension(1, uid);
            }
        }

        // Set on the tracker rather than the builder, whenever the gates above pass.
        this._tracker.set("&uid", uid);
    }

    /**
     * Tracks an individual screen called screenName.
     *
     * @param screenName Screen name.
     */
    public void trackScreen(final String screenName) {

        if (isDisabled()) {
            return;
        }

        if (TextUtils.isEmpty(screenName)) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String localScreenName = screenName;
                String prependScreenName = "/" + Model.getDbName();

                // Prefixes the database name, e.g. db "conf" and screen "home" give "/conf/home".
                // A name already starting with "/conf", even without a slash after it, is sent as
                // is.
                if (!localScreenName.startsWith(prependScreenName)) {
                    localScreenName = prependScreenName + "/" + localScreenName;
                }

                Log.error2("GoogleAnalytics", "Tracking Screen: " + localScreenName);

                synchronized (_tracker) {
                    _tracker.setScreenName(localScreenName);

                    HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();

                    // Must run before builder.build() so the uid dimension is part of the built hit.
                    addUserId(builder);

                    _tracker.send(builder.build());
                }
            }
        };

        // Each call sends from a new thread, so the caller is not blocked and screen hits have no
        // ordering guarantee among themselves or with events, which are sent on the caller's
        // thread.
        new Thread(runnable).start();

    }

    /**
     * Tracks an individual event.
     *
     * @param category Category.
     * @param action   Action.
     * @param label    Label.
     */
    public void trackEvent(String category, String action, String label) {
        // Build and send an Event.

        if (isDisabled()) {
            return;
        }

        if (category == null) {
            return;
        }

        // The category becomes "/" + db name + "/" + category, so with db "conf" both "Session"
        // and "/Session" give "/conf/Session". Action and label may be null.
        String prependCategory = "/" + Model.getDbName();

        if (!category.startsWith(prependCategory)) {
            if (!category.startsWith("/")) {
                category = "/" + category;
            }

            category = prependCategory + category;
        }

        Log.error2("GoogleAnalytics", "Tracking Event category=" + category + ", action=" + action + ", label=" + label);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);

        addUserId(builder);

        this._tracker.send(builder.build());
    }
}
