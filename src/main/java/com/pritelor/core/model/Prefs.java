package com.pritelor.core.model;

import android.content.Context;

import com.pritelor.core.util.SharedPrefs;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.DebugUtil;

import java.util.Date;

/**
 * Debug preferences stored in the master shared preferences
 */
@Deprecated
public class Prefs {

    private final SharedPrefs prefs;
    /**
     * Created lazily on the first call, using the application context.
     */
    private static Prefs instance = null;
    private Prefs(Context context) {
        prefs = new SharedPrefs(context, getPrefsName());
    }
    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs(Controller.getAppContext());
        }
        return instance;
    }

    /**
     * Should analytics be synced to the server instantly
     * @return true if instant sync, false otherwise
     */
    public boolean isAnalyticsInstantSync() {
        return prefs.getBoolean("DEBUG_ANALYTICS_INSTANT_SYNC", false);
    }

    /**
     * Return the config debug date
     * @return the debug date, or null if none is set
     */

    public Date getDebugDateTime() {
        // Zero means "not set", so an instant of exactly zero milliseconds cannot be stored as a
        // debug date.
        long ms = this.prefs.getLong("DEBUG_DATETIME", 0);
        return ms == 0 ? null : new Date(ms);
    }

    /**
     * Is database version check disabled
     */
    public boolean isDbVersionCheckDisabled() {
        // When the value was never stored, the default follows the build's debug flag. Once a
        // value is stored, it always wins.
        return prefs.getBoolean("DEBUG_DISABLE_DB_VERSION_CHECK", DebugUtil.isDebug());
    }

    /**
     * Is SSL pinning disabled
     */
    public boolean isSslPinningDisabled() {
        // This uses the same default rule as the DB version check: the debug flag applies until a
        // value is stored.
        return prefs.getBoolean("DEBUG_DISABLE_SSL_PINNING", DebugUtil.isDebug());
    }

    /**
     * Is system in local debug mode?
     * @return whether local debug mode is enabled
     */
    public boolean isDebugMode() {
        return prefs.getBoolean("DEBUG_MODE", false);
    }

    /**
     * Is system in local debug mode or in debug mode by default?
     * @return whether the system is in some sort of debug mode
     */
    public boolean isDebugging() {
        // True if either the stored flag or the build's debug flag is set.
        return this.isDebugMode() || DebugUtil.isDebug();
    }

    /**
     * Are "coming soon" pids shown
     */
    public boolean isComingSoonPidsShown() {
        return prefs.getBoolean("SHOW_COMING_SOON_PIDS", false);
    }

    /**
     * Is hidden feedback shown
     */
    public boolean isHiddenFeedbackShown() {
        return prefs.getBoolean("DEBUG_SHOW_HIDDEN_FEEDBACK", false);
    }

    /**
     * Should the system sync analytics instantly
     * @param value TRUE to instantly sync
     */
    public void setAnalyticsInstantSync(boolean value) {
        prefs.putBoolean("DEBUG_ANALYTICS_INSTANT_SYNC", value);
    }

    /**
     * Disable SSL pinning
     */
    public void setSslPinningDisabled(boolean disabled) {
        prefs.putBoolean("DEBUG_DISABLE_SSL_PINNING", disabled);
    }

    /**
     * Set whether the system is in local debugging mode or not
     * @param isDebugMode TRUE to enable local debug mode
     */
    public void setDebugMode(boolean isDebugMode) {
        prefs.putBoolean("DEBUG_MODE", isDebugMode);
    }

    /**
     * Set whether "coming soon" pids are shown
     */
    public void setComingSoonPidsShown(boolean shown) {
        prefs.putBoolean("SHOW_COMING_SOON_PIDS", shown);
    }

    /**
     * Set whether hidden feedback is shown
     */
    public void setHiddenFeedbackShown(boolean shown) {
        prefs.putBoolean("DEBUG_SHOW_HIDDEN_FEEDBACK", shown);
    }

    /**
     * Set prefs debug date
     * @param time the date/time
     */
    public void setDebugDateTime(Date time) {
        // Null is stored as 0, which getDebugDateTime() reads back as null.
        prefs.putLong("DEBUG_DATETIME", time == null ? 0 : time.getTime());
    }

    /**
     * Disable database version check
     */
    public void setDbVersionCheckDisabled(boolean disabled) {
        prefs.putBoolean("DEBUG_DISABLE_DB_VERSION_CHECK", disabled);
    }

    /**
     * Retrieve the prefs name
     *
     * @return the shared preferences name
     */
    private String getPrefsName() {
        // All values here share this single preferences file name.
        return "::master::";
    }
}
