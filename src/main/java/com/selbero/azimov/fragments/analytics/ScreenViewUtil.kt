/*
 * Sends screen views to analytics, fetching the AnalyticsComponent from the Product singleton
 * again on every call and passing the view to one of two screen use cases.
 */
package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.ScreenView
import com.pritelor.core.model.Product

object ScreenViewUtil {
    // The lambda hands the screen view through unchanged
    @JvmStatic
    fun trackDetailScreenView(screenView: ScreenView) {
        (Product.getInstance().getAppComponent<AnalyticsComponent>(AnalyticsComponent::class.java)).getScreenUseCase().trackScreen(screenView) { it }
    }

    /**
     * Differs from trackDetailScreenView only in that it goes through the legacy screen use case.
     */
    @JvmStatic
    fun trackScreenView(screenView: ScreenView) {
        (Product.getInstance().getAppComponent<AnalyticsComponent>(AnalyticsComponent::class.java)).getLegacyScreenUseCase().trackScreen(screenView) { it }
    }
}
