/*
 * Supplies the appearance settings for recommendation item cells by reading theme flags and JSON
 * array settings each time a property is accessed, so nothing is cached and every read reflects
 * the current configuration.
 */
package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable
import com.pritelor.library.feature.recommendations.R
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

class DefaultRecommendationCellViewConfig : RecommendationCellViewConfig {

    override val isShowPhrase: Boolean
        get() = Theme.getFlag("matches_cell_show_phrase", true)

    override val isShowTime: Boolean
        get() = Theme.getFlag("matches_cell_show_time", true)

    override val ratingButtonSubtypes: List<String>
        get() = Settings.getJsonArrayOrDefault("CONFIG_recommendation_rating_show_button_for_subtypes", "[]").let { jsonArray ->
            (0 until jsonArray.length()).map { jsonArray.optString(it) }
        }

    override val ratingIcon: Drawable
        get() = Theme.DrawableBuilder.fromResId(R.drawable.recommendation_rating_icon).build()

    override val isShowFavorite: Boolean
        get() = Theme.getFlag("matches_cell_show_favorite", true)

    override val thumbnailSubtypes: List<String>
        get() = Settings.getJsonArrayOrDefault("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]").let { jsonArray ->
            (0 until jsonArray.length()).map { jsonArray.optString(it) }
        }

    override val isShowVenue: Boolean
        get() = Theme.getFlag("matches_cell_show_venue", false)

}
