/*
 * Provides the user-facing texts of the recommendations screen. Each text is resolved on every
 * access from Settings, using a semantics key paired with a string resource id. Nothing is stored,
 * so a changed setting shows up on the next read. All but one property use the same single
 * getStringFromResource call.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.R
import com.selbero.azimov.Settings

class DefaultRecommendationSemantics : RecommendationsSemantics {
    override val showAllLabel: String get() = Settings.getStringFromResource("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all)
    override val ratingCancelButtonText: String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_cancel_button", R.string.SEMANTICS_recommendation_rating_cancel_button)
    override val matchesDescription: String get()  = Settings.getStringFromResource("SEMANTICS_description_matches", R.string.description_matches)
    override val ratingAlertTitle: String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_alert_title", R.string.SEMANTICS_recommendation_rating_alert_title)
    override val ratingPositiveConfirmationMessage: String  get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_positive_confirmation_message", R.string.SEMANTICS_recommendation_rating_positive_confirmation_message)
    override val ratingPositiveButtonText: String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_positive_button", R.string.SEMANTICS_recommendation_rating_positive_button)
    /**
     * Uses a two-level lookup. Its own key is tried through getStringOrDefault, and the default
     * passed in is itself resolved from the login-title key with the subtitle resource. Kotlin
     * evaluates arguments before the call, so that fallback lookup runs on every read, even when
     * the first key is set.
     */
    override val emptyViewLoginSubtitle: String get() = Settings.getStringOrDefault("SEMANTICS_empty_view_login_subtitle" , Settings.getStringFromResource("SEMANTICS_tag_login_title", R.string.SEMANTICS_empty_view_login_subtitle))
    override val emptyViewNoResultsTitle: String get() = Settings.getStringFromResource("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title)
    override val noPermissionAttendeeList: String get() = Settings.getStringFromResource("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list)
    /**
     * The fallback resource here is the no-badge error string rather than a title resource, so an
     * unset key shows that message.
     */
    override val badgeTitle: String get() = Settings.getStringFromResource("SEMANTICS_tag_badge_title", R.string.error_matches_no_badge)
    override val ratingNegativeConfirmationMessage : String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_negative_confirmation_message", R.string.SEMANTICS_recommendation_rating_negative_confirmation_message)
    /**
     * Shares its fallback resource with noPermissionAttendeeList, so both texts read the same
     * unless one of their two keys is configured.
     */
    override val attendeesPermissionSubtitle: String get() = Settings.getStringFromResource("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list)
    override val ratingNegativeButtonText : String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_negative_button", R.string.SEMANTICS_recommendation_rating_negative_button)
    override val onNowLabel: String get() = Settings.getStringFromResource("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now)
    override val ratingAlertMessage: String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_alert_message", R.string.SEMANTICS_recommendation_rating_alert_message)
    override val ratingNotSuccessfulMessage: String get() = Settings.getStringFromResource("SEMANTICS_recommendation_rating_not_successful_response_message", R.string.SEMANTICS_recommendation_rating_not_successful_response_message)
}
