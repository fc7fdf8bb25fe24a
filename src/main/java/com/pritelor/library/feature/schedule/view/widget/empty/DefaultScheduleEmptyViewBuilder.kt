/*
 * Sets up the empty-view content for each state type of a schedule EmptyView, based on the page
 * type. For MY_AGENDA it sets state type 0 with the agenda icon and texts, and state type 2 with a
 * login icon, texts and a button. Every other page, including a null page type, gets state type 0
 * with a clock icon. State type -1 with the error texts is set last for all pages. Each icon is
 * tinted with the theme's empty-view color, and all texts come from the semantics object.
 */
package com.pritelor.library.feature.schedule.view.widget.empty

import android.view.View
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.analytics.MyAgendaLoginTrackEvent
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.PageType
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.model.Theme
import com.selbero.azimov.view.emptyview.EmptyView

open class DefaultScheduleEmptyViewBuilder(
    protected open val theme: ScheduleTheme,
    protected open val semantics: ScheduleSemantics,
    config: ScheduleConfig,
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase
) : ScheduleEmptyViewBuilder {
    override fun buildEmptyView(
        pageType: PageType?,
        emptyView: EmptyView,
        onLoginClick: (() -> Unit)?
    ) {
        if (pageType == PageType.Defaults.MY_AGENDA) {
            val dateData = Theme.DrawableBuilder.fromResId(R.drawable.ic_empty_agenda).build()
            // When the drawable builder returns null, the safe call skips the tint, and setIcon
            // still receives the null icon.
            dateData?.setTint(theme.emptyViewImageTintColor)
            EmptyView
                .Builder
                .of(emptyView)
                .setStateType(0)
                .setTitle(semantics.agendaEmptyTitle)
                .setSubtitle(semantics.agendaEmptySubtitle)
                .setIcon(dateData)
                .build()

            val loginIcon = Theme.DrawableBuilder.fromResId(R.drawable.ic_agenda_login).build()
            loginIcon?.setTint(theme.emptyViewImageTintColor)
            EmptyView
                .Builder
                .of(emptyView)
                .setStateType(2)
                .setTitle(semantics.agendaLoginRequiredEmptyTitle)
                .setSubtitle(semantics.agendaLoginRequiredEmptySubtitle)
                .setIcon(loginIcon)
                .setButton(
                    object : View.OnClickListener {
                        // The login callback runs first and the analytics event is tracked after
                        // it, so no event is tracked if the callback throws. When the callback is
                        // null, the event is still tracked.
                        override fun onClick(view: View?) {
                            onLoginClick?.invoke()
                            if (pageType == PageType.Defaults.MY_AGENDA) {
                                analyticsTrackUseCase.track(
                                    MyAgendaLoginTrackEvent()
                                )
                            }
                        }
                    }, semantics.agendaLoginButtonText
                )
                .build()

        } else {

            val clockDrawable = Theme.DrawableBuilder.fromResId(R.drawable.ic_clock).build()
            clockDrawable?.setTint(theme.emptyViewImageTintColor)
            EmptyView
                .Builder
                .of(emptyView)
                .setStateType(0)
                .setTitle(semantics.scheduleEmptyViewEmptyTitle)
                .setSubtitle(semantics.scheduleEmptyViewEmptySubtitle)
                .setIcon(clockDrawable)
                .build()
        }
        // This block sits outside the if/else, so the error state is configured for every page
        // type.
        EmptyView
            .Builder
            .of(emptyView)
            .setStateType(-1)
            .setTitle(semantics.scheduleEmptyViewErrorTitle)
            .setSubtitle(semantics.scheduleEmptyViewErrorSubtitle)
            .build()

    }

}
