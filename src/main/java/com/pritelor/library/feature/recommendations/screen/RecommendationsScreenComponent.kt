/*
 * Declares what the recommendations screen needs beyond a generic screen: the app component, a
 * header factory, a controller built per fragment, cell appearance settings and texts.
 * DefaultRecommendationsScreenComponent provides the standard implementation.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragmentController
import com.pritelor.library.feature.recommendations.screen.view.MatchesHeaderFactory
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.AzimovFragment

interface RecommendationsScreenComponent : ScreenComponent {
    val appComponent: RecommendationsAppComponent
    val headerFactory : MatchesHeaderFactory
    fun createController(fragment: AzimovFragment): MatchesFragmentController
    val cellViewConfig: RecommendationCellViewConfig
    val semantics : RecommendationsSemantics
}
