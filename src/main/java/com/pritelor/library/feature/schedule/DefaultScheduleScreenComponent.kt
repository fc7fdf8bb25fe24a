/*
 * Supplies the schedule screen's parts: the fragment, theme, row view-holder factories,
 * empty-state builder and view-model factory. Its collaborators come from the Product. The
 * schedule and action components come through getAppComponent, and analytics comes through get.
 * All three are lazy, so nothing is resolved until a member that needs it is first read. The
 * transformer, empty-view builder and view-model factory all take semantics and config from the
 * same appComponent, so a subclass that overrides appComponent changes all of them at once.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.view.MviScheduleViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.theme.DefaultScheduleTheme
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.empty.DefaultScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.empty.ScheduleEmptyViewBuilder
import com.pritelor.library.feature.schedule.view.widget.list.EmptyDayViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.widget.list.SectionViewHolderFactory
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolderFactory
import com.pritelor.mvi.model.MviViewModelFactory

open class DefaultScheduleScreenComponent(
    protected open val product: Product
) : ScheduleScreenComponent {
    /**
     * Each call returns a new fragment; nothing is cached here.
     */
    override fun getFragment(): ScheduleFragment = ScheduleFragment()

    override fun getTitle(): String = "/schedulev2"

    override fun getMenuItemInflater(): StandardMenuItemVH.Companion = StandardMenuItemVH.Companion

    /**
     * Resolved on first access and reused afterwards; it is open so a subclass can supply a
     * different component.
     */
    protected open val appComponent: ScheduleAppComponent by lazy {
        product.getAppComponent(ScheduleAppComponent::class.java)
    }

    protected open val actionComponent: ActionComponent by lazy {
        product.getAppComponent(ActionComponent::class.java)
    }

    /**
     * Only createEmptyViewBuilder reads this, so analytics is never resolved unless an empty-view
     * builder is made.
     */
    protected open val analyticsComponent: AnalyticsComponent by lazy {
        product.get(AnalyticsComponent::class)
    }

    override val scheduleTheme: ScheduleTheme by lazy {
        DefaultScheduleTheme()
    }

    /**
     * Built once, so every view-model factory from createViewModelFactory shares this same
     * transformer.
     */
    override val viewModelTransformer: ScheduleViewModelTransformer by lazy {
        ScheduleViewModelTransformer(
            appComponent.semantics,
            appComponent.config
        )
    }

    /**
     * Unlike the lazy members, this registry is filled during construction with three factories:
     * sessions, sections and empty days.
     */
    override val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry =
        ScheduleViewHolderFactoryRegistry().apply {
            this.register(SessionViewHolderFactory())
            this.register(SectionViewHolderFactory())
            this.register(EmptyDayViewHolderFactory())
        }

    override fun initialize() {}

    /**
     * Each call returns a new builder, but its theme, semantics and config come from the cached
     * lazy instances.
     */
    override fun createEmptyViewBuilder(): ScheduleEmptyViewBuilder {
        return DefaultScheduleEmptyViewBuilder(
            theme = scheduleTheme,
            semantics = appComponent.semantics,
            config = appComponent.config,
            analyticsTrackUseCase = analyticsComponent.trackUseCase
        )
    }

    override fun createViewModelFactory(): MviViewModelFactory {
        return MviScheduleViewModelFactory(
            actionComponent = actionComponent,
            scheduleAppComponent = appComponent,
            transformer = viewModelTransformer
        )
    }

    companion object
}
