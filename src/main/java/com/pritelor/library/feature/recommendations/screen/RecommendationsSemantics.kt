/*
 * A contract of read-only string properties, one for each piece of wording on the recommendations
 * screen. Callers only read them, and each implementation decides where every value comes from, so
 * a new property must be supplied by every implementer.
 */
package com.pritelor.library.feature.recommendations.screen

/**
 * Texts of the recommendations screen: bottom bar labels, empty views and the rating dialog.
 */
interface RecommendationsSemantics {
    val showAllLabel: String
    val ratingCancelButtonText: String
    val matchesDescription: String
    val ratingAlertTitle: String
    val ratingPositiveConfirmationMessage: String
    val ratingPositiveButtonText: String
    val emptyViewLoginSubtitle: String
    val emptyViewNoResultsTitle: String
    val noPermissionAttendeeList: String
    val badgeTitle: String
    val ratingNegativeConfirmationMessage: String
    val attendeesPermissionSubtitle: String
    val ratingNegativeButtonText: String
    val onNowLabel: String
    val ratingAlertMessage: String
    val ratingNotSuccessfulMessage: String
}
