/*
 * Declares the header source: a title plus an optional banner model per type key.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel

interface RecommendationsHeaderConfig {

    val title : String

    fun getHeaderViewModel(typeKey: String?): BannerHeaderViewModel?

}
