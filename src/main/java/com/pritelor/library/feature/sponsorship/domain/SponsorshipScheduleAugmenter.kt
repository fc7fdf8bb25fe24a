/*
 * Interleaves sponsorship items into a schedule stream. apply pairs each schedule list with the
 * latest sponsorship data and inserts an item built by createScheduleItem after every
 * displayInterval-th unfiltered entry, cycling through the assets. Subclasses can override
 * createScheduleItem to build the inserted items differently.
 */
package com.pritelor.library.feature.sponsorship.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.domain.model.SponsorshipScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import org.threeten.bp.ZonedDateTime

/**
 * Injects sponsorship items into a schedule list.
 */
open class SponsorshipScheduleAugmenter(private val repository: SponsorshipRepository) : ScheduleListAugmenter {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // combineLatest emits only once both sources have emitted, then again whenever either
        // changes, so new sponsorship data re-augments the current schedule.
        return Observables.combineLatest(upstream, repository.sponsorships)
            .map { (schedule, sponsorships) ->
                var updated = schedule

                // A zero interval would make the modulo below throw, and with no assets there is
                // nothing to insert; in either case the schedule passes through unchanged.
                if (sponsorships.configuration.displayInterval > 0 && sponsorships.assets.isNotEmpty()) {
                    val interval = sponsorships.configuration.displayInterval
                    val assetCount = sponsorships.assets.size

                    val augmented = ArrayList<ScheduleItem>()
                    // Starting at -1 gives the first counted item index 0.
                    var index = -1
                    for (item in schedule) {
                        augmented.add(item)
                        val filtered = item is FilteredScheduleItem
                        // Filtered items are not counted towards the interval
                        if (!filtered) {
                            index++
                        }
                        // With interval 3 and two assets, indexes 2 and 5 match, so asset 0
                        // follows the third counted item and asset 1 follows the sixth; a filtered
                        // item never triggers an insert.
                        if ((index + 1) % interval == 0 && !filtered) {
                            val assetIndex = index / interval % assetCount
                            augmented.add(createScheduleItem(sponsorships.assets[assetIndex], index, item.day))
                        }
                    }
                    updated = augmented
                }

                updated
            }
    }

    /**
     * i is the index of the preceding counted item, so ids differ within one list; day is copied
     * from that item.
     */
    protected open fun createScheduleItem(item: SponsorshipData.Asset, i: Int, time: ZonedDateTime): SponsorshipScheduleItem {
        return SponsorshipScheduleItem(
            id = ObjectIdentifier(objectType, i.toString()),
            images = item.images.map { image ->
                SponsorshipScheduleItem.Image(
                    url = image.url,
                    width = image.width,
                    height = image.height
                )
            },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color,
            day = time
        )
    }
}
