package com.pritelor.library.feature.schedule.config

import com.selbero.azimov.Settings

/**
 * Reads the app level configurations for the schedule feature from the settings
 */
open class DefaultScheduleConfig : ScheduleConfig {
    /**
     * Getters re-read Settings each time, so changed settings apply without rebuilding the config.
     * Both flags default to false when unset.
     */
    override val isAgendaForceLogin: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_agenda_force_login", false)
    override val isHideFilters: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_hide_filters", false)

    override val defaultTimezone: String
        get() = Settings.getStringOrDefault("CONFIG_default_timezone", "UTC")
}
