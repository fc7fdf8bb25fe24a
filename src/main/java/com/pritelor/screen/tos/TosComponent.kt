package com.pritelor.screen.tos

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

open class TosComponent(
    private val analyticsComponent: AnalyticsComponent,
) : ScreenComponent {

    override val title: String
        get() = TITLE

    override val fragment: TosFragment
        get() = TosFragment()

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    override fun initialize() {}

    /**
     * Open so a subclass can supply another use case; TosFragment gets its use case through this
     * method.
     */
    open fun createTosUseCase(): TosUseCase = TosUseCase(analyticsComponent = analyticsComponent)

    companion object {
        const val TITLE = "/terms_of_service"
    }
}
