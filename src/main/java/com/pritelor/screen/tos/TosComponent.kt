/*
 * Terms-of-service screen component titled "/terms_of_service". It returns a new TosFragment per
 * call and builds TosUseCase instances that share the constructor's analytics component.
 */
package com.pritelor.screen.tos

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

open class TosComponent(
    private val analyticsComponent: AnalyticsComponent,
) : ScreenComponent {

    override fun getTitle(): String = TITLE

    override fun getFragment(): TosFragment = TosFragment()

    override fun getMenuItemInflater(): StandardMenuItemVH.Companion = StandardMenuItemVH

    override fun initialize() {}

    /**
     * This method is open, so a subclass may return a different use case. TosFragment gets its use
     * case from here in onCreate.
     */
    open fun createTosUseCase(): TosUseCase = TosUseCase(analyticsComponent = analyticsComponent)

    companion object {
        const val TITLE = "/terms_of_service"
    }
}
