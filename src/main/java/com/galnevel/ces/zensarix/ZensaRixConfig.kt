/*
 * Wraps Settings lookups so the presenter, the fragment and the deeplink handler share one set of
 * keys for labels and switches. Every getter reads Settings on each call, and the class keeps no
 * state, so each new instance sees the current values. The two switches default differently: the
 * emergency feature is on unless turned off, and its rows sit below the tip types unless moved to
 * the top.
 */
package com.galnevel.ces.zensarix

import com.selbero.azimov.Settings

/**
 * Reads ZensaRix text and switches from app Settings. Every getter except the deeplink falls back
 * to a built-in default when its key is absent.
 */
class ZensaRixConfig {

    fun getEmergencyCallText() : String {
        return Settings.getStringOrDefault("SEMANTICS_zensarix_emergency_call_text", "User making an emergency call")
    }

    /**
     * Returns null when the key is unset. The fragment's emergency call row then does nothing.
     */
    fun getEmergencyCallDeeplink() : String? {
        return Settings.getString("CONFIG_zensarix_emergency_call_deeplink")
    }

    fun isEmergencyFeatureAtTopOfList() : Boolean {
        return Settings.getBoolean("CONFIG_zensarix_emergency_feature_at_top_of_list", false)
    }

    /**
     * Read together with isEmergencyFeatureAtTopOfList; turning this off removes the emergency
     * rows from both positions.
     */
    fun isEmergencyFeatureEnabled() : Boolean {
        return Settings.getBoolean("CONFIG_zensarix_emergency_feature_enabled", true)
    }

    fun getEmergencyHeader() : String {
        // The default text contains a line break, so the header shows on two lines.
        return Settings.getStringOrDefault("SEMANTICS_zensarix_emergency_header", "EMERGENCY FEATURES\nTurn on location services for enhanced service")
    }

    fun getEmergencyMessageButton() : String {
        return Settings.getStringOrDefault("SEMANTICS_zensarix_emergency_message_button", "Send an Emergency Message")
    }

    fun getEmergencyStartCallButton() : String {
        return Settings.getStringOrDefault("SEMANTICS_zensarix_emergency_start_call_button", "Make an Emergency Call")
    }

    fun getStopTrackingText() : String {
        return Settings.getStringOrDefault("SEMANTICS_zensarix_emergency_stop_tracking","Stop Emergency Tracking")
    }

    fun getNoInternetMessage() : String {
        // These keys spell "live_safe", unlike the "zensarix" keys above. Keep each spelling so it
        // matches the stored settings.
        return Settings.getStringOrDefault("SEMANTICS_live_safe_no_internet_message", "Unable to reach the network at this time. Please try again later.")
    }

    fun getPreviousMessage() : String {
        return Settings.getStringOrDefault("SEMANTICS_live_safe_previous_message","View previously submitted tips")
    }

    fun getPreviousHeaderTitle() : String {
        return Settings.getStringOrDefault("SEMANTICS_live_safe_previous_header_title","EXISTING SUBMISSIONS")
    }

    fun getTipsHeaderTitle() : String {
        return Settings.getStringOrDefault("SEMANTICS_live_safe_tips_header_title","TIP TYPES")
    }

}
