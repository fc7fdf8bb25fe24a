package com.pritelor.library.feature.recommendations.screen.view.model

/**
 * View model for a banner header
 */
data class BannerHeaderViewModel(
    val title: String?,
    val imageUrl: String?,
    val isHidden: Boolean
)
