/*
 * Keeps the global enabled and anonymous analytics flags in a Preference, falling back to boolean
 * resources when a flag was never stored. On construction it copies values once from legacy
 * preference keys into the new keys.
 */
package com.pritelor.analytics2.data;

import android.content.Context;
import android.content.res.Resources;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Preference;

public class AnalyticsConfig {

    private final Preference preference;
    private final boolean enabledByDefault;
    private final boolean anonymousByDefault;

    public AnalyticsConfig(final Context context, final Preference preference, final Preference legacyPreference) {
        final Resources resources = context.getResources();

        // Defaults are read before migration because the legacy lookup and both getters fall back
        // to them.
        enabledByDefault = resources.getBoolean(R.bool.analytics_is_enabled_setting_default);
        anonymousByDefault = resources.getBoolean(R.bool.analytics_is_anonymous_setting_default);

        this.preference = preference;
        // Runs after preference is assigned, since migration writes through setEnabled and
        // setAnonymous.
        migrateLegacyPreferences(legacyPreference);
    }

    private void migrateLegacyPreferences(final Preference legacyPreference) {
        if (legacyPreference == null) return;
        // Migrates only when the new key is absent and the legacy one present; removing the legacy
        // key makes this a one-time step.
        if (!preference.contains("com.pritelor.analytics2:global-is-enabled") && legacyPreference.contains("Sync_analytics_opted_in")) {
            setEnabled(legacyPreference.getBoolean("Sync_analytics_opted_in", enabledByDefault));
            legacyPreference.remove("Sync_analytics_opted_in");
        }
        if (!preference.contains("com.pritelor.analytics2:global-is-anonymous") && legacyPreference.contains("Sync_analytics_user_id_opted_in")) {
            // The legacy flag is an opt-in, so it is inverted: opted in true gives anonymous
            // false.
            setAnonymous(!legacyPreference.getBoolean("Sync_analytics_user_id_opted_in", !anonymousByDefault));
            legacyPreference.remove("Sync_analytics_user_id_opted_in");
        }
    }

    public boolean isEnabled() {
        return preference.getBoolean("com.pritelor.analytics2:global-is-enabled", enabledByDefault);
    }

    public void setEnabled(final boolean enabled) {
        preference.putBoolean("com.pritelor.analytics2:global-is-enabled", enabled);
    }

    public boolean isAnonymous() {
        return preference.getBoolean("com.pritelor.analytics2:global-is-anonymous", anonymousByDefault);
    }

    public void setAnonymous(final boolean anonymous) {
        preference.putBoolean("com.pritelor.analytics2:global-is-anonymous", anonymous);
    }

}
