/*
 * Plugs sponsorship rows into the schedule list by declaring SponsorshipViewModel as the only view
 * model class it handles. It builds a SponsorshipViewHolder from the sponsorship_row layout.
 */
package com.pritelor.library.feature.sponsorship.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

/**
 * Factory for banner ad view holders.
 *
 * @see [SponsorshipViewModel]
 *
 */
public class SponsorshipViewHolderFactory : ScheduleViewHolderFactory {

    /**
     * Only SponsorshipViewModel is declared, so every holder this factory creates is a
     * SponsorshipViewHolder.
     */
    override fun getViewModelClasses(): List<KClass<out ScheduleViewModel>> {
        return listOf(SponsorshipViewModel::class)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onActionClick: Function1<ActionModel, Unit>?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // Inflated with attachToRoot false, so the parent's layout params apply while the view
        // stays unattached.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.sponsorship_row,
            parent,
            false
        )
        // The date formatter, action recycler and click callback are not passed on; only the
        // background scope is.
        return SponsorshipViewHolder(
            view,
            backgroundScope
        )
    }
}
