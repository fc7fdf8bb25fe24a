/*
 * Drives a day-by-day event schedule screen with a tab bar of days, a pager holding one event list
 * per day, and a month picker in the title. loadData starts the days loader, whose id is the
 * constant 1122. loadDaysFromCursor turns the distinct event dates it returns into dayTimes and
 * monthTuples, and refreshDays then rebuilds the tabs and selects a day. Each pager page registers
 * a RowAdapter whose loader id is its day index, so every callback sends ids other than 1122 to
 * the per-day row code. Filter changes from the nav, saved state, the filter strip or the bus
 * replace filters and restart every registered row loader. The pager listener keeps
 * selectedDayIndex and selectedMonth in step with the visible page.
 */
package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DayListPagerAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.factories.CalendarSelectorViewFactory;
import com.selbero.azimov.fragments.ScheduleFilter_F;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DaySelected;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.TabLayoutUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FilterTabStrip;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint({"UnknownNullness", "SyntheticAccessor"})
public class ScheduleController
        implements LifeCycleObserver, LoaderManager.LoaderCallbacks<Cursor> {

    protected final Context context = Controller.getAppContext();
    final ScheduleView view;
    // Replaced wholesale by onNewScheduleFilters and onCreate, so any row query built after that
    // uses the new object.
    ScheduleFilters filters;
    /**
     * Simple tuple holding a month and the index of its first day
     */
    private class MonthTuple {
        final int month;
        final int firstDayIndex;

        MonthTuple(int month, int firstDayIndex) {
            this.month = month;
            this.firstDayIndex = firstDayIndex;
        }

        /**
         * equals and hashCode compare by value so that loadDaysFromCursor can compare whole lists
         * of tuples with List.equals and skip a refresh when nothing changed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MonthTuple)) return false;

            MonthTuple that = (MonthTuple) o;

            if (this.month != that.month) return false;
            return this.firstDayIndex == that.firstDayIndex;
        }

        @Override
        public int hashCode() {
            int result = this.month;
            result = 31 * result + this.firstDayIndex;
            return result;
        }
    }

    private DayListPagerAdapter dayAdapter;

    // Ordered as the days are. Each entry marks where a new calendar month starts in the pager,
    // and the menu item ids in showMonthMenu are indices into this list.
    private List<MonthTuple> monthTuples = new ArrayList<>();
    // Keyed by day index, which is also the loader id. The weak references let pages that are gone
    // be collected, and their entries are dropped lazily when a load finds the referent cleared.
    private SparseArray<WeakReference<RowAdapter>> rowAdapters;
    // -1 means not computed yet. It holds a Calendar.MONTH value, 0 to 11.
    private int selectedMonth = -1;
    private int selectedDayIndex = -1;
    // First visible list row of the selected day, captured in onDestroyView and saved with the
    // state. onRowCursorLoaded restores it once when that day's cursor reloads.
    private int lastEventPosition = -1;
    protected final Nav nav;
    protected Activity activity;
    private LoaderManager loaderManager;
    private TabLayout.TabLayoutOnPageChangeListener tabPageListener;
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener dayPageListener;


    public ScheduleController(ScheduleView view, Nav nav) {
        this.rowAdapters = new SparseArray<>();
        this.filters = new ScheduleFilters();
        this.view = view;
        this.activity = view.getActivity();
        this.nav = nav;
        this.loaderManager = this.view.getLoaderManager();
        // Runs after filters is created, because initFromNav writes into it.
        this.initFromNav();
    }

    @SuppressLint("RestrictedApi")
    private void configureTabLayout() {
        TabLayout tabLayout = view.getTabLayout();
        // When all tabs fit without scrolling they are spread to fill the bar width instead.
        if (!TabLayoutUtil.isScrollable(tabLayout)) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

    }

    private Loader<Cursor> createDaysLoader() {
        // Hour shift applied to time_start before taking its date, so events are grouped into the
        // schedule's configured days rather than raw stored dates. It is the configured time
        // zone's current offset in whole hours, minus the configured value.
        int time_offset = DateUtil.getConfiguredTimeZone().getOffset(DateUtil.now().getTime()) / (3600 * 1000) - DateUtil.getConfiguredValue();

        SqlQuery query = new SqlQuery("SELECT date(time_start, '" + time_offset + " hour') AS day");
        query.appendSql(" FROM event");

        SqliteDB db = Database.getDatabase();
        // The Allowed table is optional, so its existence is checked before the query refers to
        // it.
        boolean hasAllowed = db != null && SqliteDB.tableExists(db, "Allowed");
        boolean showAllDays = hasAllowed && CONFIG.scrollCalendarShowAllDaysWithPermission();

        query.appendSql(" WHERE time_start IS NOT NULL");
        query.appendSql(" AND show_whatson=1");

        if (showAllDays) {
            // Drops events that the Allowed table marks with the invisible status for the event
            // type.
            query.appendSql(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + DataObjectStatus.invisible.getColumnValue() + " AND type = 'event')");
        }
        // Grouping by the shifted day yields one row per distinct day, which is the one column
        // that loadDaysFromCursor reads.
        query.appendSql(" GROUP BY day");
        query.appendSql(" ORDER BY time_start");

        return new SqlCursorLoader(context, query);
    }

    private void setupTabs() {
        setupPagerListeners();
        loadFilterStrip();
    }
    /**
     * add a menu button that shows the months
     */
    @SuppressLint("RestrictedApi")
    private void showMonthMenu() {
        Activity activity = view.getActivity();

        if (activity == null) {
            return;
        }
        // With no months loaded there is nothing to choose from and no valid month to label.
        if (monthTuples.size() == 0) {
            return;
        }

        if (selectedMonth < 0) {
            selectedMonth = getMonthForDay(selectedDayIndex);
        }

        updateMonthLabel();
        TextView monthView = view.getTitleView();

        final PopupMenu menu = new PopupMenu(activity, monthView);
        Menu m = menu.getMenu();
        // The menu item id and order are the list index, which the click handler maps back to a
        // tuple.
        for (int i = 0; i < monthTuples.size(); i++) {
            int monthId = monthTuples.get(i).month;
            m.add(Menu.NONE, i, i, formatMonthName(monthId));
        }
        menu.setOnMenuItemClickListener(item -> {
            int tabId = item.getItemId();
            int month = getMonthForTab(tabId);
            // Picking the month already shown does nothing. Otherwise the pager jumps to that
            // month's first day.
            if (month != selectedMonth) {
                selectedMonth = month;
                updateMonthLabel();
                selectedDayIndex = monthTuples.get(tabId).firstDayIndex;
                selectDay(selectedDayIndex);
            }
            return true;
        });

        // The title only opens the menu when there is more than one month to choose from.
        if (monthTuples.size() > 1) {
            monthView.setOnClickListener(v -> menu.show());
        }
    }

    private void updateSelectedDay() {
        syncPagerSelection();
        showMonthMenu();
    }

    private void loadFilterStrip() {
        if (CONFIG.enableScheduleTabTopFilter() || CONFIG.enableScheduleTopfilterSelectorRollover()) {
            final WeakReference<FilterTabStrip> filterStrip = new WeakReference<>(view.getFilterTabStrip());
            // TopFilter is queried on the serial background thread. The strip is held weakly so a
            // view that is torn down meanwhile is not kept alive, and is simply skipped.
            ThreadManager.serialManager().execute(() -> {

                if (!TopFilter.hasNoFilters()) {
                    long topFilterId = filters.getTopFilterId();
                    int showTab = 0;

                    long[] filterIds = TopFilter.getAllSerials(true);
                    // Finds the strip position of the current top filter. If no serial matches,
                    // the first tab is shown.
                    for (int i = 0; i < filterIds.length; i++) {
                        if (filterIds[i] == topFilterId) {
                            showTab = i;
                        }
                    }

                    int finalShowTab = showTab;
                    Util.runOnMainThread(() -> {
                        FilterTabStrip strip = filterStrip.get();
                        if (strip != null) {
                            strip.setVisibility(View.VISIBLE);
                            // Picking a filter tab changes the shared filters and posts them on
                            // the bus, where onNewScheduleFilters reloads the rows.
                            strip.setOnFilterChangeListener((tab, position) -> {

                                long filterId = tab;

                                filters.setTopFilterId(filterId,false);
                                BusProvider.post(filters);

                            });
                            strip.setCurrentItem(finalShowTab);
                        }
                    });
                }
            });
        }

    }

    /**
     * Setup the lists pager and adapter. This is a page per day.
     */
    private void setupPager() {

        // The adapter is created once and reused, so later calls only reattach it to the current
        // pager.
        if (dayAdapter == null) {
            dayAdapter = new DayListPagerAdapter(activity, this);
        }
        view.getViewPager().setAdapter(dayAdapter);
    }

    /**
     * Update the adapter count and reset the tabs
     */
    private void refreshDays() {
        // The check on the first entry keeps repeated refreshes from inserting the -1 all-days
        // placeholder twice.
        if (CONFIG.scheduleShowAll() && (dayTimes.isEmpty() || dayTimes.get(0) != -1L)) {
            /* add a 'all days' place holder */
            dayTimes.add(0, -1L);
        }

        // The page count has to match dayTimes before the tabs are rebuilt and a day is selected.
        dayAdapter.setPageCount(dayTimes.size());
        setupTabs();
        updateSelectedDay();
    }

    private void initFromNav() {
        if (nav != null) {
            long filterId = nav.getTopFilter();
            // -1 from the nav means no top filter was requested, so the current one is kept.
            if (filterId != -1) {
                this.filters.setTopFilterId(filterId,false);
            }
            applyFilterFromNav();
        }
    }

    private void reloadRows() {
        // Restarting with the same ids sends every live day's new cursor back through
        // onRowCursorLoaded.
        for (int i = 0; i < rowAdapters.size(); i++) {
            int key = rowAdapters.keyAt(i);
            loaderManager.restartLoader(key, null, this);
        }
    }


    /** given the loaded day dates, select the closest date to today
     */
    private void selectTodayIndex () {
        int closestDayIndex = -1;
        TimeZone tz = DateUtil.getConfiguredTimeZone();
        Calendar todayCal = Calendar.getInstance(tz);
        Date today = DateUtil.now();
        todayCal.setTime(today);
        // Today is moved back by the configured hours so it is compared on the same day boundary
        // as the loaded days.
        todayCal.add(Calendar.HOUR, -DateUtil.getConfiguredValue());

        // now iterate through
        for (int i=0; i < dayTimes.size(); ++i) {
            long time = dayTimes.get(i);
            Calendar datCal = Calendar.getInstance(tz);
            datCal.setTimeInMillis(time);
            // The all-days placeholder has no date and is never picked as today.
            if (time == -1) {
                continue;
            } else {
                int yearDiff = datCal.get(Calendar.YEAR) - todayCal.get(Calendar.YEAR);
                if ( yearDiff == 0 &&  datCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
                    // same day
                    closestDayIndex = i;
                    break;
                } else { // not the same day
                    // Converts the year gap into days so that days in later years count as after
                    // today. For example, with today on day 365 of a 365-day year, Jan 2 of the
                    // next year gives 2 + 365 = 367 > 365 and is chosen.
                    int deltaDays = yearDiff * ((yearDiff > 0)?
                        todayCal.getActualMaximum(Calendar.DAY_OF_YEAR):
                        datCal.getActualMaximum(Calendar.DAY_OF_YEAR));
                    // The first day that falls after today is chosen, since the days are in
                    // ascending order.
                    if (datCal.get(Calendar.DAY_OF_YEAR) + deltaDays > todayCal.get(Calendar.DAY_OF_YEAR)) {
                        //  select this date
                        closestDayIndex = i;
                        break;
                    }
                }
            }
        }
        // When every day is in the past, the last one is selected. An empty list falls back to
        // index 0, which selectDay ignores because there are no tabs.
        if (closestDayIndex == -1) {
            closestDayIndex = dayTimes.size() - 1;
            if (closestDayIndex < 0) {
                closestDayIndex = 0;
            }
        }
        selectDay(closestDayIndex);
        selectedDayIndex = closestDayIndex;

    }

    /**
     * Selects the closest day if none is selected yet, otherwise syncs the pager and the
     * month label with the selected day
     */
    private void syncPagerSelection() {
        // The closest-day jump only happens on first load, when no day was restored. Otherwise the
        // restored or current index is kept.
        if (selectedDayIndex < 0 && CONFIG.scheduleSelectClosestDay()) {
            selectTodayIndex();
        } else {
            // When the pager is already on this page no page change fires, so the month label is
            // updated here. Otherwise setCurrentItem triggers onDaySelected, which updates it.
            if (view.getViewPager().getCurrentItem() == selectedDayIndex) {
                selectedMonth = getMonthForDay(selectedDayIndex);
                updateMonthLabel();
            } else {
                view.getViewPager().setCurrentItem(selectedDayIndex);
            }
        }
    }

    /**
     * Updates the month label displayed in drop down toolbar menu
     */
    private void updateMonthLabel(){
        TextView monthView = view.getTitleView();
        String monthname = formatMonthName(selectedMonth);
        monthView.setText(view.isUppercase() ? monthname.toUpperCase() : monthname);
    }


    List<Long> dayTimes = new ArrayList<>();

    /**
     * Populate the scroll calendar tab bar with one tab per loaded day
     */
    private void populateTabs(TabLayout tabLayout) {

        // One Calendar is reused for every tab, each time set to that day's time, and passed to
        // the factory to build the tab view.
        Calendar todayCal = Calendar.getInstance(DateUtil.getConfiguredTimeZone());

        CalendarSelectorViewFactory viewFactory = new CalendarSelectorViewFactory();

        // Clearing first makes repeated refreshes rebuild the bar instead of appending to it.
        tabLayout.removeAllTabs();
        for (int i = 0; i < dayTimes.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            todayCal.setTimeInMillis(dayTimes.get(i));

            newTab.setCustomView(viewFactory.createView(todayCal));
            tabLayout.addTab(newTab);
        }
    }



    /**
     * Gets the month of the month entry at the given menu index
     */
    private int getMonthForTab(int dayIndex) {
        return monthTuples.get(dayIndex).month;
    }

    /**
     * get the month that contains the day at the given index
     * @param dayIndex the index in the days
     * @return the month number
     */
    private int getMonthForDay(int dayIndex) {
        // Returns the month of the last tuple whose firstDayIndex is not past dayIndex. The first
        // tuple is never tested, so leading pages such as the all-days page map to the first
        // month, and an empty list gives 0. With (5,0) and (6,2), index 1 gives 5 and index 3
        // gives 6.
        int month = 0;
        MonthTuple lastTuple = null;
        for (int i = 0; i < monthTuples.size(); i++) {
            MonthTuple monthTuple = monthTuples.get(i);
            if (lastTuple != null) {
                if (monthTuple.firstDayIndex > dayIndex) {
                    return lastTuple.month;
                }
            }
            lastTuple = monthTuple;
        }

        if (lastTuple != null) {
            return lastTuple.month;
        }

        return month;
    }

    /**
     * Sets the current selected day and scrolls the pager
     *
     * @param dayIndex the index of the day that represents the position in the tab layout
     */

    private void selectDay(int dayIndex) {
        TabLayout tabLayout = view.getTabLayout();

        // Bounded by the tab count, so indices outside the loaded days are ignored.
        if (dayIndex >= 0 && dayIndex < tabLayout.getTabCount()) {
            TabLayout.Tab day = tabLayout.getTabAt(dayIndex);
            if (day != null) {
                if (dayIndex == 0) {
                    // the first day is announced on the bus directly
                    BusProvider.post(new DaySelected(dayIndex));
                } else {
                    day.select();
                }
            }
            view.getViewPager().setCurrentItem(dayIndex);
        }
    }

    void refreshAdapter() {
        ViewPager pager = view.getViewPager();
        int lastPos = pager.getCurrentItem();
        // Setting the same adapter again makes the pager rebuild its pages. The position is read
        // first and then restored, so the visible day stays the same.
        pager.setAdapter(dayAdapter);
        pager.setCurrentItem(lastPos);

    }

    public long getDayTime(int dayIndex) {
        return dayTimes.get(dayIndex);
    }

    // dayIndex is also the loader id, and for the all-days page the day time passed to the filters
    // is -1.
    protected Loader<Cursor> createRowLoader(int dayIndex) {
        long dayTime = dayTimes.get(dayIndex);
        EventsQueryBuilder queryBuilder = this.filters.buildQuery(dayTime);
        queryBuilder.setIncludeChildEvents(nav != null && nav.isShowChildEvents());
        return queryBuilder.createLoader();
    }

    // Called from the pager listener for every page change. It announces the day, keeps the pager
    // in step, and records the day and its month for the label and for saved state.
    protected void onDaySelected(int daySelected) {
        BusProvider.post(new DaySelected(daySelected));
        view.getViewPager().setCurrentItem(daySelected);
        selectedMonth = getMonthForDay(daySelected);
        selectedDayIndex = daySelected;
        updateMonthLabel();
    }

    /**
     * Regenerate our rows because the filters have been updated from another location
     *
     * @param filters the new filter
     */
    @Subscribe
    public void onNewScheduleFilters(ScheduleFilters filters) {
        this.filters = filters;
        // The view is refreshed before the loaders restart, so the row cursors arrive for the
        // current pages.
        view.refresh();
        reloadRows();
    }

    protected void applyFilterFromNav() {
        if (this.nav != null) {
            // The nav category is a string. One that does not parse as a long is ignored.
            Long categoryId = MathUtil.parseLongOrDefault(this.nav.getCategory(), null);
            if (categoryId != null) {
                filters.addHiddenCategory(categoryId);
            }

        }
    }

    public void setupPagerListeners() {
        final TabLayout tabLayout = view.getTabLayout();
        if (tabLayout != null) {
            populateTabs(tabLayout);
            // Each listener is removed before being replaced, so repeated calls do not stack
            // callbacks. The tab and pager listeners together bind tab taps and page swipes in
            // both directions.
            view.getViewPager().removeOnPageChangeListener(tabPageListener);
            tabPageListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
            view.getViewPager().addOnPageChangeListener(tabPageListener);
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(view.getViewPager());
            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            // Re-applies a restored or earlier selection onto the freshly built tabs.
            if (selectedDayIndex > -1) {
                selectDay(selectedDayIndex);
            }

            // Posted to the tab layout's queue so the mode check and the reveal run after the
            // current work.
            tabLayout.post(() -> {
                configureTabLayout();
                tabLayout.setVisibility(View.VISIBLE);
            });
        }

        view.getViewPager().removeOnPageChangeListener(dayPageListener);
        dayPageListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                onDaySelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // do nothing
            }
        };
        view.getViewPager().addOnPageChangeListener(dayPageListener);
    }


    // Lifecycle callbacks are forwarded to LifeCycleDispatcher with this controller.
    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchRestoreState(this, savedInstanceState);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public boolean hasPending() {
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onPause() {
        LifeCycleDispatcher.dispatchPause(this);
    }

    public void loadData() {
        // The pager gets its adapter first. Until the days load, its page count matches whatever
        // dayTimes already holds.
        setupPager();
        dayAdapter.setPageCount(dayTimes.size());


        // With no days cached, the days query runs and its result arrives in onLoadFinished.
        // Otherwise the cached days are shown right away.
        if (dayTimes.isEmpty()) {
            loaderManager.restartLoader(1122, null, this);
        } else {
            refreshDays();
        }
    }

    @Override
    public void onSaveState(Bundle state) {
        // These keys are the ones onCreate reads back.
        state.putSerializable("top_filter", filters);
        state.putInt("state_last_selected_day", selectedDayIndex);
        state.putInt("state_last_event", lastEventPosition);
    }

    @Override
    public void onResume() {
        // Subscribing here lets filter changes posted on the bus reach onNewScheduleFilters.
        BusProvider.register(this);
        if (dayAdapter != null) {
            dayAdapter.resumeLists();
        }

    }

    @Override
    public void onDestroyView() {
        // Remembers how far the selected day's list was scrolled, but only if that list still has
        // an adapter.
        AzimovAdListView listView = dayAdapter.getListView(selectedDayIndex);

        if (listView != null && listView.getAdapter() != null) {
            this.lastEventPosition = listView.getFirstVisiblePosition();
        }
    }

    private void loadDaysFromCursor(Cursor cursor) {
        // A cursor that is null, closed or already past its end is ignored, and the current days
        // stay as they are.
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            // The rows are copied on the main thread, before the loader can close the cursor.
            List<String> dateStrings = new ArrayList<>();
            while (cursor.moveToNext()) {
                dateStrings.add(cursor.getString(0));
            }
            // The all-days setting is read here too, on the main thread, where a database update
            // reloads the settings.
            final int firstDay = CONFIG.scheduleShowAll() ? 1 : 0;
            ThreadManager.serialManager().execute(() -> {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setTimeZone(DateUtil.getConfiguredTimeZone());
                List<MonthTuple> newMonthTuples = new ArrayList<>();
                List<Long> newDayTimes = new ArrayList<>();
                int currentMonth = -1;
                int days = firstDay;
                // The copied dates are parsed on the serial background thread. Rows whose date
                // fails to parse are logged and skipped without advancing days, so day indices
                // stay contiguous.
                for (String dateString : dateStrings) {

                    try {
                        Date date = format.parse(dateString);
                        Calendar cal = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                        cal.setTimeInMillis(date.getTime());
                        int month = cal.get(Calendar.MONTH);
                        if (currentMonth != month) {
                            // firstDayIndex is the pager position of the month's first day,
                            // counting the all-days page that refreshDays adds when enabled. For
                            // example, without that page, days Jun 29, Jun 30 and Jul 1 give
                            // (5,0) and (6,2).
                            newMonthTuples.add(new MonthTuple(month, days));
                            currentMonth = month;
                        }
                        newDayTimes.add(cal.getTimeInMillis());
                        days += 1;
                    } catch (ParseException e) {
                        Log.error("ScheduleController", e.getMessage());
                    }
                }

                Util.runOnMainThread(() -> {
                    // The new lists are compared against the current ones on the main thread, and
                    // the tabs are rebuilt only when the days or months actually changed.
                    if (!newMonthTuples.equals(this.monthTuples) || !newDayTimes.equals(this.dayTimes)) {
                        this.monthTuples = newMonthTuples;
                        this.dayTimes = newDayTimes;
                        refreshDays();
                    }
                });

            });
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops bus events from reaching a controller whose view is gone.
        BusProvider.unregister(this);
        if (dayAdapter != null) {
            dayAdapter.pauseLists();
        }
    }


    /**
     * create a cursor loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int requestCode, Bundle bundle) {

        // Any id other than the days loader id is a day index.
        if (requestCode != 1122) {
            // select day requires position for day
            return createRowLoader(requestCode);
        } else {
            // otherwise, load the list of days
            return createDaysLoader();
        }

    }

    public RowAdapter createRowAdapter(int dayIndex) {
        // The adapter's clicks go to eventClickListener. The dayIndex argument is not used to
        // build it.
        EventAdapter adapter = EventAdapter.create((FragmentActivity) this.activity, null, eventClickListener, "");
        adapter.setGroupByName(CONFIG.scheduleEnableNameIndexSections());
        return adapter;
    }

    //This handles click events for the event rows
    private View.OnClickListener eventClickListener = (v) -> {
        // The event serial comes from the clicked row's view.
        long eventId = EventAdapter.getEventSerial(v);
        DataObject dataObject = new Event(eventId);

        // Unless detail view is forced, an event that has a positive index type opens that index
        // in its place.
        if (!CONFIG.forceDetailEventView()) {
            long indexId = Event.getEventTypeById(eventId);
            if (indexId > 0) {
                // open the index instead of the event detail view
                dataObject = new Index(indexId);
            }
        }
        dataObject.openInNavigation();
    };


    /**
     * called when a loader has finished loading its cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() != 1122) {
            onRowCursorLoaded(loader.getId(), cursor);
        } else {
            // The days result is dropped when the view has no activity, so no tabs are built for a
            // detached screen.
            if (this.view.getActivity() != null) {
                loadDaysFromCursor(cursor);
            }
        }

    }

    private void onRowCursorLoaded(int id, Cursor cursor) {
        // A null cursor leaves the adapter's current rows in place.
        if (cursor == null) {
            return;
        }
        WeakReference<RowAdapter> rowAdapterReference = this.rowAdapters.get(id);
        if (rowAdapterReference != null) {
            RowAdapter rowAdapter = rowAdapterReference.get();
            if (rowAdapter != null) {
                rowAdapter.changeCursor(cursor);
                // The saved scroll position is applied only to the selected day, and only when it
                // falls within the new row count. Otherwise the pager adapter is told about the
                // new cursor.
                if (id == selectedDayIndex && lastEventPosition > -1 && lastEventPosition < cursor.getCount()) {
                    dayAdapter.updateListCount(id, lastEventPosition);
                } else {
                    dayAdapter.onCursorUpdated(id, cursor);
                }
            } else {
                // The page's adapter has been collected, so its entry is removed.
                this.rowAdapters.remove(id);
            }
        }
    }

    // month is a Calendar.MONTH value from 0 to 11, used as an index into the default locale's
    // month names.
    private String formatMonthName(Integer month) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        return symbols.getMonths()[month];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh start keeps the constructor's filters and the -1 defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("top_filter")) {
                this.filters = (ScheduleFilters) savedInstanceState.getSerializable("top_filter");
            }
            this.selectedDayIndex = savedInstanceState.getInt("state_last_selected_day", -1);
            this.lastEventPosition = savedInstanceState.getInt("state_last_event", -1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The days loader keeps no cursor of its own, so only row loaders are released here.
        if (loader.getId() != 1122) {
            int id = loader.getId();
            WeakReference<RowAdapter> rowAdapterReference = this.rowAdapters.get(id);
            if (rowAdapterReference != null) {
                RowAdapter rowAdapter = rowAdapterReference.get();
                if (rowAdapter != null) {
                    // Passing null releases the cursor the loader is about to reset.
                    rowAdapter.changeCursor(null);
                } else {
                    this.rowAdapters.remove(id);
                }
            }
        }
    }

    public void registerRowAdapter(RowAdapter adapter, int dayIndex) {
        // A page that registers again for the same day replaces the old reference, and its loader
        // restarts so it receives fresh rows.
        this.rowAdapters.put(dayIndex, new WeakReference<>(adapter));
        loaderManager.restartLoader(dayIndex, null, this);
    }

    public android.view.Menu addFilterMenuItem(android.view.Menu toAdd) {
        // Nothing is added when the filter screen is not active, and the menu is returned
        // unchanged.
        if (ScheduleFilter_F.isFilterActive(context)) {
            boolean isDefault = filters.isDefault();
            String titleText = context.getString(isDefault ? R.string.filters_off : R.string.filters_on).toUpperCase();
            MenuItem item = toAdd.add(Menu.NONE, 234, Menu.NONE, titleText);
            Drawable img = ContextCompat.getDrawable(context, isDefault ? R.drawable.filter_icon_off : R.drawable.filter_icon_on);

            if (img != null) {
                // mutate so this drawable's state is not shared with other users
                img = img.mutate();
            }

            // The custom action view shows either the on/off icon or the on/off label, depending
            // on the config setting.
            AzimovTextView filterText = new AzimovTextView(context, Typeface.BOLD);
            int padding = Util.dipToPixels(6);
            filterText.setPadding(padding, padding, padding, padding);
            filterText.setTextSize(12f);
            int actionbarFilterBackgroundColor = Theme.getColor(Controller.getAppContext(), R.color.actionbar_filters_bg_textColor);
            filterText.setBackgroundColor(actionbarFilterBackgroundColor);

            if (CONFIG.scheduleShowFilterIcon()) {
                filterText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                filterText.setText(titleText);
                filterText.setTextColor(Theme.getColor(
                        context,
                        isDefault
                                ? R.color.actionbar_filters_off_textColor
                                : R.color.actionbar_filters_on_textColor
                ));
                filterText.setGravity(Gravity.CENTER);
            }


            // The action view takes the clicks itself, so it posts the same end-drawer toggle that
            // onMenuItemSelected posts for item 234.
            filterText.setOnClickListener(v -> BusProvider.post(new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.toggle)));

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setActionView(filterText);
        }
        return toAdd;
    }

    public void onMenuItemSelected(MenuItem toHandle) {
        // 234 is the id given to the filter item in addFilterMenuItem.
        if (toHandle.getItemId() == 234) {
            BusProvider.post(new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.toggle));
        }
    }
}
