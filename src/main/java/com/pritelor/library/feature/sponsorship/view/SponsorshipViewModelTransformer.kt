/*
 * Maps a SponsorshipScheduleItem into the SponsorshipViewModel that the sponsorship view holder
 * binds. It copies the item's fields and turns each image into an ImageViewModel.
 */
package com.pritelor.library.feature.sponsorship.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.view.ScheduleItemViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.sponsorship.domain.model.SponsorshipScheduleItem
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import kotlin.reflect.KClass

/**
 * Transformer for sponsorships.
 *
 */
public class SponsorshipViewModelTransformer : ScheduleItemViewModelTransformer<SponsorshipScheduleItem, SponsorshipViewModel> {

    /**
     * Declares the schedule item type this transformer accepts.
     */
    override val inputClass: KClass<SponsorshipScheduleItem> = SponsorshipScheduleItem::class

    /**
     * actionModels is not used, since sponsorship rows carry no actions.
     */
    override fun transform(
        item: SponsorshipScheduleItem,
        sectionViewModel: ScheduleSectionViewModel,
        actionModels: Map<ActionType, ActionModel>?
    ): SponsorshipViewModel {
        // The day comes from the section view model, not from the item's own day. Image order is
        // kept, so the first image here is the one the view holder loads.
        return SponsorshipViewModel(
            id = item.id,
            day = sectionViewModel.day,
            images = item.images.map { SponsorshipViewModel.ImageViewModel(it.url, it.width, it.height) },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color
        )
    }
}
