/*
 * Shows one page of schedule items as a RecyclerView, or an empty view when the page has nothing
 * to list. initView must run first: it builds the adapter, inflates the layout, configures the
 * list and empty view, starts feeding user-driven scroll positions into scrollSubject and then
 * binds the view model. bindViewModel can be called again later to rebind data, choosing between
 * the empty state and the list. updatePosition scrolls the list, and
 * sessionScrollingFromDaySelection keeps programmatic smooth scrolls out of the reported scroll
 * positions until the user drags again.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.view.model.AuthState
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.widget.FixedTimeLinearSmoothScroller
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.TimeUnit

/**
 * The View which represents a specific list of schedule items in the [SchedulePager]
 */
open class SchedulePage @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Views
    protected open lateinit var scheduleList: RecyclerView
    protected open lateinit var scheduleListAdapter: ScheduleAdapter
    protected open lateinit var scheduleEmptyView: EmptyView
    protected open lateinit var layoutManager: androidx.recyclerview.widget.LinearLayoutManager

    // Component
    protected open lateinit var appComponent: ScheduleAppComponent
    protected open lateinit var screenComponent: ScheduleScreenComponent

    // View Models
    protected open lateinit var pageViewModel: SchedulePageViewModel

    protected open lateinit var loginOnClick: () -> Unit
    /**
     * Set when scrollToPosition starts a smooth scroll and cleared only when the user starts
     * dragging, so scroll events in between are not reported.
     */
    protected open var sessionScrollingFromDaySelection = false
    /**
     * Receives the index of the first completely visible item, at most once per 200 ms, and only
     * for scrolls with nonzero dy; -1 (no item fully visible) is dropped. Being a BehaviorSubject,
     * it replays the last index to new subscribers.
     */
    protected open var scrollSubject = BehaviorSubject.create<Int>()

    /**
     * Must be called before any other method, because every lateinit field is assigned here; the
     * returned Completable is the first data bind and must be subscribed by the caller.
     */
    fun initView(
        appComponent: ScheduleAppComponent,
        screenComponent: ScheduleScreenComponent,
        actionRegistry: ActionRegistry,
        actionModelOnClick: ((ActionModel) -> Unit)?,
        loginOnClick: () -> Unit,
        pageViewModel: SchedulePageViewModel,
        backgroundScope: CoroutineScope
    ): Completable  {
        this.appComponent = appComponent
        this.screenComponent = screenComponent
        this.loginOnClick = loginOnClick

        // The adapter is created before inflation so getRecyclerView can attach it to the list.
        scheduleListAdapter = ScheduleAdapter(
            screenComponent.viewHolderFactoryRegistry,
            appComponent.config,
            ActionViewRecycler(actionRegistry),
            actionModelOnClick,
            backgroundScope
        )

        // Inflation must come before getRecyclerView and initEmptyView, which look their views up
        // by id in this layout.
        LayoutInflater.from(context).inflate(R.layout.page_schedule, this, true)

        layoutManager = object : androidx.recyclerview.widget.LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations() = false
        }

        layoutManager.setItemPrefetchEnabled(true)
        layoutManager.setInitialPrefetchItemCount(10)
        // layoutManager has to exist already, since getRecyclerView assigns it to the list.
        scheduleList = getRecyclerView()
        scheduleList.setAdapter(scheduleListAdapter)

        // initEmptyView reads screenComponent and loginOnClick, so those must be assigned above
        // before this call.
        scheduleEmptyView = initEmptyView(pageViewModel)

        // Watch for scroll only while dragging the view, not when scrolling to a specific
        // position.
        RxRecyclerView
            .scrollEvents(scheduleList)
            .throttleLatest(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.trampoline())
            .filter { it.dy() != 0 && !sessionScrollingFromDaySelection }
            .map { layoutManager.findFirstCompletelyVisibleItemPosition() }
            .filter { it > -1 }
            .subscribe(scrollSubject)

        return bindViewModel(pageViewModel)
    }

    open fun updatePosition(update: PositionUpdate<*>) {
        scrollToPosition(update)
    }

    /**
     * Adds the divider, the drag listener and caching settings to the inflated list; it depends on
     * scheduleListAdapter and layoutManager being built first in initView.
     */
    protected open fun getRecyclerView(): RecyclerView {
        val rv = findViewById<RecyclerView>(R.id.rv_schedule)
        val divider = androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(context, R.drawable.session_divider)?.let { divider.setDrawable(it) }
        rv.addItemDecoration(divider)

        rv.setAdapter(scheduleListAdapter)

        rv.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                // A drag means the user has taken over from any programmatic smooth scroll, so
                // scroll events are reported again.
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING) {
                    sessionScrollingFromDaySelection = false
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        rv.setLayoutManager(layoutManager)
        rv.setNestedScrollingEnabled(true)
        rv.setPreserveFocusAfterLayout(true)
        // This size can be tweaked.
        rv.setItemViewCacheSize(20)

        return rv
    }

    open fun getScrollObservable(): Observable<Int> {
        return scrollSubject
    }

    /**
     * A null state shows the list; any other value is passed to the empty view, which replaces the
     * list on screen.
     */
    protected open fun setEmptyViewState(state: Int?) {
        if (state != null) {
            scheduleEmptyView.setState(state)
            scheduleEmptyView.visibility = View.VISIBLE
            scheduleList.visibility = View.GONE
        } else {
            scheduleEmptyView.visibility = View.GONE
            scheduleList.visibility = View.VISIBLE
        }
    }

    open fun bindViewModel(pageViewModel: SchedulePageViewModel): Completable {
        this.pageViewModel = pageViewModel
        // The auth check wins over the data check: a non-null authState other than AUTHENTICATED
        // gives state 2 even when scheduleMap has items; an authenticated or null authState with
        // an empty map gives 0; otherwise the list is shown.
        val emptyViewState = if (pageViewModel.authState != null && pageViewModel.authState != AuthState.AUTHENTICATED) {
            2
        } else if (pageViewModel.scheduleMap.isEmpty()) {
            0
        } else {
            null
        }

        setEmptyViewState(emptyViewState)

        // Items are handed to the adapter in the map's iteration order.
        return scheduleListAdapter.updateItems(pageViewModel.scheduleMap.values.toList())
    }

    protected open fun scrollToPosition(update: PositionUpdate<*>) {
        // An update without an index leaves the list where it is.
        val position = update.position.index?.toInt() ?: return

        if (update.smoothScroll) {
            // Set before the scroll starts so the scroll events it produces are filtered out of
            // scrollSubject.
            sessionScrollingFromDaySelection = true
            layoutManager.startSmoothScroll(
                FixedTimeLinearSmoothScroller(
                    context,
                    -1,
                    position
                )
            )
        } else {
            // Offset 0 jumps the item to the top edge without animation and leaves the flag
            // unchanged.
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * The builder configures the found view in place, and that same view is returned.
     */
    protected open fun initEmptyView(pageViewModel: SchedulePageViewModel): EmptyView {
        return (findViewById<EmptyView>(R.id.ev_schedule)).apply {
            screenComponent
                .createEmptyViewBuilder()
                .buildEmptyView(
                    pageType = pageViewModel.pageType,
                    emptyView = this,
                    onLoginClick = loginOnClick,
                )
        }
    }
}
