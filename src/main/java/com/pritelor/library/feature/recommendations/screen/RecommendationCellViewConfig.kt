package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable

/**
 * This config is read and consumed by the view objects.
 *
 * Based on the values of this config, the recommendation item cells
 * will change their appearance and behavior.
 *
 */
interface RecommendationCellViewConfig {
    val isShowPhrase: Boolean
    val isShowTime: Boolean
    /**
     * These are subtype names read from settings; the default implementation gives an empty list
     * when they are unset.
     */
    val ratingButtonSubtypes: List<String>
    val ratingIcon: Drawable
    val isShowVenue: Boolean
    val isShowFavorite: Boolean
    val thumbnailSubtypes: List<String>
}
