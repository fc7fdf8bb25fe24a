/*
 * Tracks screen views by copying their fields into a Screen for the analytics manager, tagged with
 * an optional category.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Screen

open class DefaultAnalyticsScreenUseCase(private val component: AnalyticsComponent, private val screenCategory : String? = null) :
    AnalyticsScreenUseCase {

    override fun <T : ScreenView> trackScreen(screenView: T, anonymize: (T) -> T) {
        // In anonymous mode the caller's anonymize transform is applied before the view is sent.
        trackView(if (component.config.isAnonymous()) anonymize(screenView) else screenView)
    }

    /**
     * A null view is dropped without tracking anything.
     */
    fun trackView(view: ScreenView?) {
        if (view != null) {
            component.manager.trackScreen(Screen(
                view.name,
                view.title,
                view.screenId,
                view.extras,
                screenCategory,
                view.activityRef))
        }
    }

    companion object
}
