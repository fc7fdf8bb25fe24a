/*
 * Pager adapter that creates a SchedulePage per ViewPager position and keeps the live ones in
 * pagesByPosition so data and position updates can reach them. updatePages stores new page models,
 * rebinds the pages that are currently instantiated and notifies the pager. instantiateItem builds
 * and binds a page, restores its stored position from schedulePositions once binding finishes, and
 * turns its scroll positions into UpdatePosition intents on intents. destroyItem drops the page
 * from the map, so later updates skip it.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromIndex
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope

/**
 * Adapter for the [SchedulePager]
 */
open class SchedulePagerAdapter(
    protected open val context: Context,
    protected open val appComponent: ScheduleAppComponent,
    protected open val screenComponent: ScheduleScreenComponent,
    protected open val actionRegistry: ActionRegistry,
    protected open val loginOnClick: () -> Unit,
    protected open val actionModelOnClick: ((ActionModel) -> Unit)?,
    protected open val backgroundScope: CoroutineScope
) : androidx.viewpager.widget.PagerAdapter() {

    /**
     * Null until updatePages is first called, which makes getCount 0 and leaves new pages unbound.
     */
    protected open var pageViewModels: List<SchedulePageViewModel>? = null
    /**
     * A PublishSubject, so intents emitted before anyone subscribes to intents are lost.
     */
    protected open val intentSubject = PublishSubject.create<MviScheduleIntent>()

    /**
     * Holds only pages between instantiateItem and destroyItem for their position.
     */
    protected open val pagesByPosition = HashMap<Int, SchedulePage>()

    /**
     * Indexed by page position and read only when a page finishes its first bind.
     */
    var schedulePositions: List<PositionViewModel.Schedule> = emptyList()

    val intents: Observable<MviScheduleIntent>
        get() = intentSubject

    /**
     * Example: with pages 0, 1 and 2 live and newPages of size 2, only pages 0 and 1 are rebound
     * and the merged Completable completes when both binds do; with no live pages it completes at
     * once.
     */
    fun updatePages(newPages: List<SchedulePageViewModel>): Completable {
        pageViewModels = newPages

        // Only pages currently instantiated are rebound; live positions past the end of newPages
        // are skipped.
        val pageBindings = pagesByPosition
            .keys
            .mapNotNull { pos -> newPages.getOrNull(pos)?.let { pagesByPosition[pos]?.bindViewModel(it) } }

        // The pager reads getCount again, now the size of newPages.
        notifyDataSetChanged()

        return Completable.merge(pageBindings)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageViewModels?.get(position)?.name
    }

    fun updatePosition(update: PositionUpdate<*>) {
        (update.position as? PositionViewModel.Schedule)?.let {
            // Updates for a page that is not instantiated are ignored.
            pagesByPosition[it.pageIndex]?.updatePosition(update)
        }
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A fresh page is built for each call and replaces any earlier map entry for this
        // position.
        val page = SchedulePage(context)
        container.addView(page)
        pagesByPosition[position] = page

        pageViewModels?.get(position)?.let {
            // onErrorComplete turns a failed bind into completion, so the stored position is
            // restored even then.
            page.initView(
                appComponent
                ,
                screenComponent,
                actionRegistry,
                actionModelOnClick,
                loginOnClick,
                it,
                backgroundScope
            )
                .onErrorComplete().subscribeBy(onComplete = {
                    // Restore the stored position of this page once it is bound
                    schedulePositions.getOrNull(position)?.let {
                        // False means the page jumps to the position instead of smooth scrolling.
                        page.updatePosition(PositionUpdate(it, false))
                    }
                })
        }

        // distinctUntilChanged stops repeats of the same first visible index from becoming
        // duplicate intents.
        page
            .getScrollObservable()
            .distinctUntilChanged()
            .map { scheduleIndex ->
                val model: ScheduleViewModel? = pageViewModels?.scheduleViewModelFromIndex(
                    pageIndex = position,
                    scheduleIndex = scheduleIndex
                )

                // day is null when no schedule model matches the page and index.
                val schedule = PositionViewModel.Schedule(
                    index = scheduleIndex,
                    pageIndex = position,
                    day = model?.day,
                )
                MviScheduleIntent.UpdatePosition(schedule)
            }
            .subscribe(intentSubject)

        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page view itself is the key object returned by instantiateItem, so it is what gets
        // removed.
        val view = `object` as? View
        container.removeView(view)
        pagesByPosition.remove(position)
    }

    /**
     * Matches the view with the key object, since instantiateItem returns the page view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = pageViewModels?.size ?: 0
}
