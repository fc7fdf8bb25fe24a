/*
 * Shows a schedule as a day selector above a tabbed pager and renders MVI view states from a view
 * model held at the activity level. User input becomes MviScheduleIntent values sent to that view
 * model through onIntent or dispatchIntent: day picks, page swipes, pager adapter events, action
 * clicks and sign-in callbacks. renderData applies each resulting state to the views. The
 * `initialized` flag ties this together: empty, loading and error states clear it, and every
 * renderData ends by setting it, so the first render after any of them reapplies days, pages and
 * starting positions. Views are bound in onViewCreated, subscriptions and the time receiver start
 * in onStart, and the receiver is removed in onStop.
 */
package com.pritelor.library.feature.schedule.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.filters.view.menu.FilterActionBarMenuItem
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.analytics.AnalyticsPageChangeListener
import com.pritelor.library.feature.schedule.analytics.ScheduleScreenView
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.AuthState
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.model.viewModelFromIndex
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

open class ScheduleFragment : MviDataFragment<ScheduleDataViewModel, MviScheduleIntent, ScheduleViewState, PartialScheduleViewState>(), ScheduleView {

    /**
     * daySelectorAdapter is assigned in onAttach and the views and pagerAdapter in onViewCreated,
     * so any method that touches these lateinit fields must run after those callbacks.
     */
    protected open lateinit var daySelector: DaySelector
    protected open lateinit var daySelectorDivider: View
    protected open lateinit var daySelectorAdapter: DaySelectorAdapter
    protected open lateinit var tabLayout: TabLayout
    protected open lateinit var viewPager: ViewPager
    protected open lateinit var pagerAdapter: SchedulePagerAdapter
    protected open lateinit var tabContainer: View
    protected open var initialized: Boolean = false
    /**
     * Last date shown in the activity title, already truncated to the day, so setSelectedDate can
     * skip setting the same title again.
     */
    protected open var currentDate: ZonedDateTime? = null
    protected open var filterMenuItem: FilterActionBarMenuItem? = null
    /**
     * Holds the filterId of the page last rendered; renderData compares against it to update the
     * filter menu item only on change, and onCreateOptionsMenu reapplies it to a rebuilt item.
     */
    protected open var pageTitle: String? = null

    /**
     * Handed to SchedulePagerAdapter and cancelled in onDestroy, so coroutines the adapter starts
     * with it end with the fragment.
     */
    protected open val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    protected open val appComponent: ScheduleAppComponent = Product.getInstance().get(ScheduleAppComponent::class)
    protected open val screenComponent: ScheduleScreenComponent = Product.getInstance().get(ScheduleScreenComponent::class)
    protected open val actionRegistry: ActionRegistry = Product.getInstance().get(ActionComponent::class).registry

    /**
     * Lazy because getString needs an attached context; the pattern comes from a string resource
     * and formats the title date.
     */
    protected open val dataFormatter: DateTimeFormatter by lazy { DateTimeFormatter.ofPattern(getString(R.string.schedule_title_month_format_pattern)) }

    /**
     * Scoped to the activity, so the same MviScheduleViewModel instance and its state survive this
     * fragment's view being recreated; the first access needs an attached activity.
     */
    override val viewModel: MviScheduleViewModel by lazy { ViewModelProviders.of(requireActivity(), screenComponent.createViewModelFactory()).get(MviScheduleViewModel::class.java) }

    /**
     * Decline and cancel both report NOT_AUTHENTICATED, while onActivated reports AUTHENTICATED
     * whatever its value argument is.
     */
    protected open val attendeeListener: AttendeeApi.OnAttendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        override fun onDeclined() {
            viewModel.dispatchIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onCancel() {
            viewModel.dispatchIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onActivated(value: Boolean) {
            viewModel.dispatchIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATED))
        }
    }

    /**
     * Single path by which the listeners, the day selector and the pager adapter reach the view
     * model; subclasses can override it to intercept intents.
     */
    protected open fun onIntent(intent: MviScheduleIntent) {
        viewModel.dispatchIntent(intent)
    }

    /**
     * React to time events, so that we can always select today when appropriate
     */
    protected open val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // ACTION_TIME_TICK arrives once a minute while registered and ACTION_TIME_CHANGED on clock
        // changes, so today is reselected after midnight or a manual clock change.
        override fun onReceive(context: Context, intent: Intent) = selectToday()
    }

    /**
     * Page change listener that reports page selections as position updates
     */
    protected open val pageChangeListener: ViewPager.SimpleOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(i: Int) {
            // Pairs the new page index with the selected day of the day selector, or null when no
            // day is selected.
            this@ScheduleFragment.onIntent(MviScheduleIntent.UpdatePosition(PositionViewModel.Page(i, daySelectorAdapter.getSelectedItem()?.day)))
        }
    }

    /**
     * Track the page change events and emit tab selection events
     */
    protected open val analyticsListener: AnalyticsPageChangeListener = AnalyticsPageChangeListener()

    /**
     * Passed to the pager adapter so that action clicks inside pages reach the view model as
     * Action intents.
     */
    protected open val actionClickHandler: (ActionModel) -> Unit = { action -> this@ScheduleFragment.onIntent(MviScheduleIntent.Action(action)) }

    protected open fun selectToday() {
        // Uses the configured timezone rather than the device one and truncates to the day, e.g.
        // 15:40 becomes 00:00 of the same day there, so every call within one day passes an equal
        // value.
        val today = ZonedDateTime.now(ZoneId.of(appComponent.config.defaultTimezone)).truncatedTo(ChronoUnit.DAYS)
        daySelectorAdapter.selectDay(today)
    }

    protected open fun reportScreenView() {
        // With no nav no screen view is tracked.
        nav?.let { nav ->
            ScreenViewUtil.trackScreenView(ScheduleScreenView(nav, WeakReference<Activity>(requireActivity())))
        }
    }

    override fun showEmptyState() {
        super.showEmptyState()
        daySelector.visibility = View.GONE
        daySelectorDivider.visibility = View.GONE
        tabLayout.visibility = View.GONE
        viewPager.visibility = View.GONE
        // Clearing the flag makes the next renderData reapply days, pages and starting positions.
        initialized = false
        analyticsListener.clearTabEvents()
    }

    override fun showLoadingState() {
        super.showLoadingState()
        daySelector.visibility = View.GONE
        daySelectorDivider.visibility = View.GONE
        tabLayout.visibility = View.GONE
        viewPager.visibility = View.GONE
        // Same reset as the empty state, so leaving loading also goes through a full first render.
        initialized = false
        analyticsListener.clearTabEvents()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here rather than in onViewCreated because daySelector.initView needs it there,
        // and onAttach always runs first.
        daySelectorAdapter = DaySelectorAdapter(screenComponent.scheduleTheme, appComponent.config)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only show filters if they are enabled
        if (!appComponent.config.isHideFilters) {
            // A rebuilt menu (e.g. after the drawer closes) replaces the item, so the old one lets go.
            filterMenuItem?.dispose()
            // The new item gets the current page's filterId at once, so a menu rebuilt mid-session
            // keeps showing the right filter.
            filterMenuItem = Product.getInstance().getScreenComponent(FiltersScreenComponent::class.java).createMenuItem(menu, requireActivity()).apply {
                updateFilter(pageTitle)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The theme is applied to the context before the layout is inflated.
        screenComponent.scheduleTheme.applyTheme(requireContext())
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After cancellation the scope's job is done, so nothing new can run in it.
        scope.coroutineContext.cancel()
        filterMenuItem?.dispose()
    }

    override fun onResume() {
        super.onResume()
        reportScreenView()
        analyticsListener.trackSelectedTab()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen on a later day selects the new day
        // before the selector subscription below is added.
        selectToday()
        disposables.add(daySelector.getItemSelectedObservable().subscribe {
            onIntent(MviScheduleIntent.UpdatePosition(it))
        })
        disposables.add(pagerAdapter.intents.subscribe(::onIntent))

        // Registration is paired with the unregister in onStop; both are skipped when the fragment
        // has no activity.
        activity?.registerReceiver(timeReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
        })
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(timeReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Find views early
        daySelector = view.findViewById(R.id.ds_days)
        daySelectorDivider = view.findViewById(R.id.day_selector_divider)
        tabContainer = view.findViewById(R.id.fl_tab_container)

        // Hands over the adapter built in onAttach before any days are set in renderData.
        daySelector.initView(daySelectorAdapter)

        tabLayout = view.findViewById(R.id.tl_schedule)
        viewPager = view.findViewById(R.id.vp_schedule)
        // The sign-in callback dispatches REQUESTED, which renderData turns into an AttendeeApi
        // activation.
        pagerAdapter = SchedulePagerAdapter(requireContext(), appComponent, screenComponent, actionRegistry, { viewModel.dispatchIntent(MviScheduleIntent.AuthChange(AuthState.REQUESTED)) }, actionClickHandler, scope)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // pageChangeListener turns swipes into UpdatePosition intents, while analyticsListener
        // separately tracks tab selections.
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(analyticsListener)
        applyTheme(screenComponent.scheduleTheme)
    }

    protected open fun setSelectedDate(date: ZonedDateTime?) {
        // ZonedDateTime equality also compares the zone, so two days are equal here only when both
        // date and zone match.
        val truncated = date?.truncatedTo(ChronoUnit.DAYS)
        if (truncated == null) {
            // Reset to default title
            requireActivity().title = nav?.displayTitle
        } else if (truncated != currentDate) {
            currentDate = truncated
            requireActivity().title = truncated.format(dataFormatter)
        }
    }

    override fun createEmptyView(view: View): EmptyView = view.findViewById<EmptyView>(R.id.ev_schedule).apply {
        screenComponent.createEmptyViewBuilder().buildEmptyView(null, this)
    }

    override fun renderData(viewState: ScheduleViewState) {
        emptyView.setState(0)
        emptyView.setState(8)
        // Show views
        daySelector.visibility = View.VISIBLE
        daySelectorDivider.visibility = View.VISIBLE
        tabLayout.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE

        // Update the schedule position tracker before the pages
        viewState.positionData?.schedulePositions?.let { schedulePositions ->
            pagerAdapter.schedulePositions = schedulePositions
        }

        viewState?.data?.let { data ->
            if (viewState.isDataChanged || !initialized) {
                // Apply pages on the first render or when the data changed
                daySelector.setDays(data.days)
                analyticsListener.updateTabEvents(data.pages)
                // Failures go to renderError, which hides the schedule and clears initialized so
                // the next state renders from scratch.
                pagerAdapter.updatePages(data.pages).subscribeBy(
                    onError = { renderError(it) },
                    onComplete = {
                        // Apply the initial position once the pages are applied
                        if (!initialized) {
                            viewState.positionData?.pagePosition?.index?.let { position ->
                                viewPager.removeOnPageChangeListener(analyticsListener)
                                viewPager.currentItem = position
                                viewPager.addOnPageChangeListener(analyticsListener)
                                analyticsListener.onPageSelected(position)
                            }
                        }
                    }
                )
            }
        }

        // Day updates go to the day selector and Schedule updates to the pager adapter; any other
        // position type is ignored here.
        viewState?.positionData?.let { positionData ->
            positionData?.update?.let { positionUpdate ->
                when (val position = positionUpdate.position) {
                    is PositionViewModel.Day -> daySelector.dispatchPositionUpdate(positionUpdate)
                    is PositionViewModel.Schedule -> pagerAdapter.updatePosition(positionUpdate)
                    else -> Unit
                }
            }

            // Update the title
            val date = positionData.dayPosition
            // Date title update
            setSelectedDate(viewState.data?.days?.let { days ->
                days.viewModelFromIndex(date.index)?.day
            })

            // Page filter update
            positionData?.pagePosition?.index?.let { index ->
                viewState?.data?.pages?.let { pages ->
                    pages[index]?.let { page ->
                        if (pageTitle != page.filterId) {
                            pageTitle = page.filterId
                            filterMenuItem?.updateFilter(pageTitle)
                        }
                    }
                }
            }
        }

        // Handle action take over
        handleActionTakeOver(viewState)

        // On the first render only, the selector is moved to the stored day position.
        if (!initialized) {
            viewState?.positionData?.let { positionData ->
                daySelector.dispatchPositionUpdate(PositionUpdate(positionData.dayPosition, false))
            }
        }
        // Each render ends with the flag set; only the empty, loading and error states clear it
        // again.
        initialized = true

        // Auth state handling
        if (viewState.authState == AuthState.REQUESTED) {
            // AUTHENTICATING is dispatched right after activation starts, so later states no
            // longer carry REQUESTED and activation is not started twice.
            AttendeeApi.getInstance().activate(requireActivity(), attendeeListener)
            viewModel.dispatchIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATING))
        }
    }

    /**
     * Acts only while no take-over is active: takes the first queued action and skips it when
     * there is no provider, no matching renderer, or canTakeOver refuses; marking it active before
     * takeOver keeps later renders from starting another, and the callback consumes it with the
     * actions it returns.
     */
    protected open fun handleActionTakeOver(viewState: ScheduleViewState) {
        // Handle action take over
        if (viewState.activeTakeOverAction == null && !viewState.takeOverActions.isEmpty()) {
            // Find a take over action to render
            viewState.takeOverActions.first().let { model ->
                actionRegistry.getProvider(model.type)?.let { provider ->
                    (provider.takeOverRender as? ActionTakeOverRender<ActionModel>)?.let { takeOverRender ->
                        if (takeOverRender.canTakeOver(model)) {
                            // Start take over
                            onIntent(MviScheduleIntent.ActiveTakeOverAction(model))
                            takeOverRender.takeOver(requireActivity(), model) { actions ->
                                onIntent(MviScheduleIntent.ConsumeTakeOverAction(model, actions))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the theme's colors onto the day selector, divider, tabs and tab container; called at
     * the end of onViewCreated, once all of those views are bound.
     */
    protected open fun applyTheme(scheduleTheme: ScheduleTheme) {
        daySelector.setBackgroundColor(scheduleTheme.dateSelectorBackgroundColor)
        tabLayout.setTabTextColors(scheduleTheme.tabUnselectedTextColor, scheduleTheme.tabSelectedTextColor)
        tabLayout.setSelectedTabIndicatorColor(scheduleTheme.tabIndicatorColor)
        tabLayout.setBackgroundColor(scheduleTheme.tabBackgroundColor)
        daySelectorDivider.setBackgroundColor(scheduleTheme.dateSelectorSeparatorColor)
        tabContainer.setBackgroundColor(scheduleTheme.tabContainerBackgroundColor)
    }

    override fun renderError(e: Throwable?) {
        super.renderError(e)

        // Add some error logging
        if (e != null) {
            // Logged at info level, with an empty message when the throwable has none.
            Log.info("ScheduleFragment", e.message ?: "", e)
        }

        // Hide views
        daySelector.visibility = View.GONE
        // Hides the schedule views just as the empty and loading states do, so only the base
        // class's error display remains.
        daySelectorDivider.visibility = View.GONE
        tabLayout.visibility = View.GONE
        viewPager.visibility = View.GONE
        initialized = false
        analyticsListener.clearTabEvents() // Make sure tab events are not process
    }

    companion object
}
