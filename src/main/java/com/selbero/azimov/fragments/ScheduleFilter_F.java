package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryFilterAdapter;
import com.selbero.azimov.adapter.TopFilterAdapter;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Price;
import com.selbero.azimov.model.Proximity;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovListView;
import com.selbero.azimov.view.AzimovSwitch;
import com.selbero.azimov.view.HorizontalTabsView;
import com.selbero.azimov.view.RangeSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * The event filters fragment
 */
public class ScheduleFilter_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The filters
     */
    private ScheduleFilters filters;

    /**
     * The category id
     */
    private long categoryId = -1;

    /**
     * True if the filter was changed by dragging it, false otherwise
     */
    private boolean sliderChanged = false;

    /**
     * The top filter adapter
     */
    private TopFilterAdapter topFilterAdapter;

    /**
     * The category filter adapter
     */
    private CategoryFilterAdapter categoryFilterAdapter;

    /**
     * True if the advanced mode is displayed, false otherwise.
     */
    private boolean advancedExpanded;

    /**
     * Publishes the schedule filters
     */
    private void publishFilters() {
        updateClearButton();
        BusProvider.post(filters);
    }

    /**
     * Clears the current filter
     */
    private void clearFilters() {
        filters.reset();
        publishFilters();
    }


    /**
     * Updates the back button
     */
    private void updateBackButton() {
        // find the view
        final View v = getView();
        if (v == null) {
            return;
        }

        final View backButton = v.findViewById(R.id.back);

        // determine if we are at the top category and the back button should be hidden
        if (hasCategorySelected()) {

            // update the back button and show it
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // get the parent category id
                    long parentCategoryId = EventCategory.getParentRef("event_category", categoryId);
                    // A parent id of 0 means there is no parent. The fragment's own marker for the
                    // top level is -1, so it is mapped to that.
                    if (parentCategoryId == 0) {

                        // there is no more back - the top category is now selected
                        categoryId = -1;

                    } else {

                        // set the parent category
                        categoryId = parentCategoryId;
                    }

                    // update the view
                    setupContent();
                }
            });

        } else {

            // hide the back button
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the clear button
     */
    private void updateClearButton() {
        // find the view
        final View v = getView();
        if (v == null) {
            return;
        }

        final View clearButton = v.findViewById(R.id.clear_btn);

        // now is the clear mode enabled at all
        if (filters.isDefault() || hasCategorySelected()) {
            // the clear mode is not enabled
            clearButton.setVisibility(View.GONE);

        } else {

            // show the clear button
            clearButton.setVisibility(View.VISIBLE);

            // set the action listener
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFilters();
                }
            });
        }

    }

    /**
     * Determines if the proximity should be enabled
     *
     * @return True if the proximity is enabled, false otherwise
     */
    private static Boolean isProximityEnabled() {
        return false;
    }


    /**
     * Determines if the "friends" should be enabled
     *
     * @return True if the friends are enabled, false otherwise
     */
    private static Boolean isFriendsEnabled() {
        // Friends needs both the config flag and the product feature to be enabled.
        return CONFIG.filterScreenFriends() && Product.getInstance().getShareScheduleSource().isEnabled();
    }

    /**
     * Determines if a category is selected
     *
     * @return True if a category is selected, false otherwise
     */
    private boolean hasCategorySelected() {
        // -1 is the top level. Any other id means the user has drilled into a category and only
        // the category section is built.
        return categoryId != -1;
    }


    /**
     * Determines if the price should be enabled
     *
     * @return True if the price section should be enabled, false otherwise
     */
    private static Boolean isPriceEnabled() {
        return CONFIG.filterScreenFilterPrice();
    }


    /**
     * Determines if the time should be enabled
     *
     * @return True if the time section should be enabled, false otherwise
     */
    private static Boolean isTimeEnabled() {
        return CONFIG.filterScreenFilterTimeSlider();
    }


    /**
     * Determines if the top filters should be enabled
     *
     * @return True if the top filters section should be enabled, false otherwise
     */
    private static Boolean isTopFiltersEnabled() {
        // Top filters need both the config flag and at least one top filter entry.
        return CONFIG.filterScreenFilterTopFilter() && !TopFilter.hasNoFilters();
    }

    /**
     * Loads up the list of categories
     */
    private void loadCategories() {
        // update the category filter adapter
        startLoader(1);
    }

    @Override
    protected void setupContent() {

        // create the merge adapter for the rows
        final MergeAdapter sections = new MergeAdapter();

        // update the back button
        updateBackButton();

        // show the content instead of the progress
        setListShown(true);

        // is a category selected - which means we will not display the parts other than categories
        final boolean isCategorySelected = hasCategorySelected();

        // show the top filters if enabled
        if (isTopFiltersEnabled() && !isCategorySelected) {

            // add the top filter section
            addTopFilterSection(sections);

            // add advanced show mode
            if (hasAnyFilter(getAppContext())) {
                addAdvancedToggle(sections);
            }
        }

        // only render the advanced mode if there are no other filters or the advanced mode is expanded
        if (!isTopFiltersEnabled() || advancedExpanded) {

            // render only if we do not have a category selected
            if (!isCategorySelected) {

                // add the time section
                if (isTimeEnabled()) {
                    addTimeSection(sections);
                }

                // add the proximity section
                if (isProximityEnabled()) {
                    addProximitySection(sections);
                }

                // add the friends section
                if (isFriendsEnabled()) {
                    addFriendsSection(sections);
                }

                // add the price section
                if (isPriceEnabled()) {
                    addPriceSection(sections);
                }

            }

            // show the category filter
            if (isCategoryFilterEnabled(getAppContext())) {
                addCategorySection(sections);
            }

        }

        // update the clear button
        updateClearButton();

        // update the selected count if the advanced mode is not expanded
        if (!advancedExpanded) {
            // An empty set gives a count of 0, which hides the selected-count label while the
            // advanced mode is collapsed.
            updateSelectedCount(Collections.<Long>emptySet());
        }

        // update the list adapter
        setListAdapter((ListAdapter) sections);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filters, container, false);
    }

    @Subscribe
    public void onNewScheduleFilters(ScheduleFilters filters) {
        // The posted object replaces the local filters, and every section is rebuilt from it.
        this.filters = filters;
        setupContent();
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get a new filters object
        filters = new ScheduleFilters();

        // get the navigation
        final Nav navigation = getNavigation();
        if (navigation != null) {
            // The check lets only a category value that parses as a long reach Long.parseLong.
            // Other values leave the new filters without a category.
            if (MathUtil.parseLongOrDefault(navigation.getCategory(), (Long) null) != null) {
                long categoryId = Long.parseLong(navigation.getCategory());
                filters.clearCategories();
                filters.addCategory(categoryId);
            }
        }
    }

    @Override
    protected void styleList() {
        // do not style the list
    }

    /**
     * Builds the category section
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    private void addCategorySection(MergeAdapter sections) {

        // the title of the section
        final String title = (!hasCategorySelected() ? SEMANTICS.getCategoryFilterTitle() : EventCategory.getNameForSerial(categoryId));

        // add the section header
        final ViewUtil.MakeSectionHeaderItem header = ViewUtil.MakeSectionHeaderItem.of(getActivity(), title);
        header.setTitle("schedule_filter_");
        sections.addView(header.build());

        // get the selected category ids
        final Set<Long> selectedIds = new EventCategory(categoryId).getDefaultLeafCategories(getAppContext());

        // add the ALL button for the category when the category was chosen
        final View allRow;
        if (hasCategorySelected()) {

            // all row
            allRow = LayoutInflater.from(getActivity()).inflate(R.layout.row_1or2lines_checkable, null, false);

            // hide the arrow
            allRow.findViewById(R.id.arrow).setVisibility(View.GONE);

            // set the right checkmark
            ((ImageButton) allRow.findViewById(R.id.checkmark)).setImageDrawable(Theme.resolveDrawable(getAppContext(), R.drawable.btn_checkmark));

            // set the text of the row
            ((TextView) allRow.findViewById(R.id.title)).setText(R.string.all);

            // hide the stuff we dont need
            allRow.findViewById(R.id.favorite).setVisibility(View.GONE);
            allRow.findViewById(R.id.thumbnail).setVisibility(View.GONE);

            // check if all of the child categories are selected
            updateCheckmark(allRow, selectedIds);

            // set the click listener
            allRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // get the check image
                    final View checkmark = v.findViewById(R.id.checkmark);

                    // get the checked status
                    final boolean isChecked = !checkmark.isSelected();

                    // set the checked status into the view
                    checkmark.setSelected(isChecked);

                    // for all of the categories
                    if (isChecked) {

                        // add the child category if the filter is checked
                        filters.addCategories(selectedIds);
                    } else {

                        // remove the filters
                        filters.removeCategories(selectedIds);
                    }

                    // publish the event filters
                    publishFilters();
                }
            });

            // add the row
            sections.addView(allRow);

        } else {

            // there is no all row
            allRow = null;
        }

        // create the category filter adapter
        categoryFilterAdapter = new CategoryFilterAdapter(getAppContext(), "event", new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // get the tag
                final Object tag = v.getTag();

                // check whether this is a long
                if (tag != null && tag instanceof Long) {

                    // get the category id
                    final long category = (Long) tag;

                    // get the visibility of the checkmark
                    final View checkmark = v.findViewById(R.id.checkmark);

                    // is this a checkbox checking
                    if (checkmark.getVisibility() == View.VISIBLE) {

                        // get the checked status
                        final boolean isChecked = !checkmark.isSelected();

                        // set the checked status into the view
                        checkmark.setSelected(isChecked);

                        // add or remove the child category as needed
                        if (isChecked) {

                            // add the child category
                            filters.addCategory(category);
                        } else {

                            // remove the child category
                            filters.removeCategory(category);
                        }

                        // update the filter
                        publishFilters();

                        // update the status of the all checkmark
                        updateCheckmark(allRow, selectedIds);

                        // update the selected count
                        updateSelectedCount(selectedIds);

                        // update the clear button
                        updateClearButton();

                    } else {

                        // this is a click to preview of the child categories
                        // set the current category id into the preview mode
                        categoryId = category;

                        // regenerate the content of the filter screen
                        setupContent();
                    }
                }
            }
        }, filters.getCategoryIds());

        // add the category filter adapter
        sections.addAdapter(categoryFilterAdapter);

        // find the view
        final View v = getView();
        if (v != null) {

            // get the label
            final TextView selectedCount = (TextView) v.findViewById(R.id.selected_categories_count);

            // change the text color thanks to the theme
            final Theme.GetColor getColor = Theme.GetColor.of(getAppContext());
            getColor.setDefaultRes(R.color.filters_selected_categories_count_textColor);
            final Integer color = getColor.asInteger();

            // check for the availability
            if (color != null) {
                selectedCount.setTextColor(color);
            }
        }

        // update the selected count
        updateSelectedCount(selectedIds);

        // start the loader for the categories
        loadCategories();
    }

    /**
     * Creates and sets up the time filter
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    private void addTimeSection(final MergeAdapter sections) {

        final Context appContext = Controller.getAppContext();
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = accessibilityManager.isEnabled();
        boolean touchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();

        // The time header and slider are added only when touch exploration is off. Otherwise the
        // time section adds no rows.
        if (accessibilityEnabled && touchExplorationEnabled) {

            // with touch exploration enabled, store the start and end hours again and skip the slider
            TimeFilter.setStartTime(appContext, TimeFilter.getStartTime(appContext));
            TimeFilter.setEndTime(appContext, TimeFilter.getEndTime(appContext));

        } else {

            // add section header
            sections.addView(ViewUtil.MakeSectionHeaderItem
                    .ofResource(getActivity(), R.string.eventsfilters_time)
                    .build());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // row
            final View row = inflater.inflate(R.layout.time_slider_layout, null, false);

            // inject the slider
            final LinearLayout sliderContainer = (LinearLayout) row.findViewById(R.id.sliderContainer);

            // inject the text views for the texts
            final TextView startTimeView = (TextView) row.findViewById(R.id.timeStart);
            final TextView endTimeView = (TextView) row.findViewById(R.id.timeEnd);

            final int dayStart = TimeFilter.defaultStartTime(getActivity());
            // One position per hour across 24 hours. Values above 23 stand for hours after
            // midnight, e.g. dayStart 6 gives a range of 6 to 29.
            final int dayEnd = dayStart + 23;
            RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(dayStart, dayEnd, getActivity());

            seekBar.setContentDescription(appContext.getString(R.string.eventsfilters_time_description));
            // The change callback fires during the drag so the labels follow the thumb. Publishing
            // waits for ACTION_UP.
            seekBar.setNotifyWhileDragging(true);

            // The listener sees each touch before the bar does, which is what allows the
            // gesture-level publish below.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Each gesture starts with sliderChanged cleared, so a tap that moves no
                        // thumb publishes nothing. Disallowing intercept keeps the enclosing list
                        // from taking the drag as a scroll.
                        sliderChanged = false;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // This listener consumes the event by returning true, so the bar's own handler
                    // is called here to let the thumbs move.
                    v.onTouchEvent(event);

                    // Filters are published once, on release, and only if a thumb moved. The model
                    // itself is updated on every drag step by the change listener.
                    if ((action == MotionEvent.ACTION_UP) && (sliderChanged)) {
                        // if change occurred via touch event ( mouse up ), then go ahead reload the filter
                        publishFilters();
                    }
                    return true;
                }
            });

            // prepare the date format based on the system date time format
            final boolean is24Hour = DateUtil.is24HourFormat(getActivity());

            // set the low value
            final int startTime = filters.getStartHour();
            // The slider runs from dayStart to dayStart + 23, so an hour earlier than dayStart
            // belongs to the next day and is moved up by 24. Example: dayStart 5 and a stored
            // start of 2 give slider value 26.
            seekBar.setSelectedMinValue(startTime < dayStart ? startTime + 24 : startTime);

            // set the high value
            final int endTime = filters.getEndHour();
            // Same shift as the start value, so an end of 1 with dayStart 5 sits at 25, after the
            // start on the slider.
            seekBar.setSelectedMaxValue(endTime < dayStart ? endTime + 24 : endTime);

            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeChanged(final Integer startValue, final Integer endValue, boolean mouseUp) {

                    //  prevent parent scroll while seeking the range ... but allow afterwards
                    final ListView listView = getListView();
                    // Only an AzimovListView can switch its scrolling, so other list types are
                    // left untouched.
                    if (listView instanceof AzimovListView) {
                        if (mouseUp) {
                            ((AzimovListView) listView).setScrollEnabled(false);
                        } else {
                            ((AzimovListView) listView).setScrollEnabled(true);
                        }
                    }
                    // set the filter high and low value
                    filters.setEndHour(endValue.intValue());
                    // The filter receives raw slider values, which can be 24 or more for hours
                    // past midnight. Both ends are written on every callback, even when only one
                    // thumb moved.
                    filters.setStartHour(startValue.intValue());

                    // update the labels
                    updateTimeLabels(startValue, endValue, is24Hour, startTimeView, endTimeView);

                    // Read on ACTION_UP to decide whether this gesture changed the range.
                    sliderChanged = true;
                }
            });

            // add the low and high times
            updateTimeLabels(startTime, endTime, is24Hour, startTimeView, endTimeView);

            // add slider to container
            sliderContainer.addView(seekBar);

            // add slider row
            sections.addView(row);

            // add a spacer
            sections.addView(ViewUtil.createSpacer(getActivity(), 5));
        }
    }

    /**
     * Creates and sets up the top filter section
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    private void addTopFilterSection(final MergeAdapter sections) {

        // add section header
        sections.addView(ViewUtil.MakeSectionHeaderItem.of(getActivity(), SEMANTICS.getTopFilterTitle()).build());

        // create the adapter
        topFilterAdapter = new TopFilterAdapter(getAppContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the filter id
                final Integer filterId = (Integer) v.getTag();

                // set the select filter into the list of selected filters
                filters.setTopFilterId(filterId.intValue(), true);

                // update the tag
                topFilterAdapter.setFilterId(filterId);

                // notify of the new data change
                topFilterAdapter.notifyDataSetChanged();

                // update the category filter if possible and the advanced filters are visible
                if (isCategoryFilterEnabled(getAppContext()) && advancedExpanded) {
                    loadCategories();
                }

                publishFilters();
            }
        }, filters.getTopFilterId());

        // add the adapter
        sections.addAdapter(topFilterAdapter);

        // start the loading for the top filters
        startLoader(0);
    }

    /**
     * Add a Proximity filtering bar to list
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    protected void addProximitySection(final MergeAdapter sections) {

        // add section header
        sections.addView(ViewUtil.MakeSectionHeaderItem
                .ofResource(getAppContext(), R.string.eventsfilters_proximity)
                .build());

        // create HorizontalTabs options
        final HorizontalTabsView proximityFilterStrip = new HorizontalTabsView(getActivity());

        // set the listener
        proximityFilterStrip.setOnTabSelectedListener(new HorizontalTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(View view, int tag) {
                // set the radius
                filters.setProximity(tag);

                // update the data
                publishFilters();
            }
        });

        // populate the tabs
        for (Integer option : Proximity.getOptions()) {

            final String title;
            final int distance = option.intValue();
            // The -1 option is labelled with the "all" text instead of a distance.
            if (distance == -1) {
                title = getActivity().getString(R.string.all);
            } else if (LocationUtil.isImperialCountry()) {
                // The plural form is chosen by the distance value, e.g. 1 and 5 can use different
                // forms.
                title = getActivity().getResources().getQuantityString(R.plurals.x_mi, option, option);
            } else {
                title = getActivity().getString(R.string.x_km, option);
            }

            // The tab that matches the current proximity starts selected.
            final boolean isSelected = option.intValue() == filters.getProximity();

            proximityFilterStrip.addTab(option.intValue(), title, isSelected);
        }

        // add the tabs
        sections.addView(proximityFilterStrip);

        // add spacer
        sections.addView(ViewUtil.createSpacer(getActivity(), 5));
    }

    @Override
    public void setListShown(boolean isRefreshing) {

        // find the view
        final View v = getView();
        if (v == null) {
            return;
        }

        // find the view container
        final View emptyContainer = v.findViewById(R.id.empty_progress);
        final View contentContainer = v.findViewById(android.R.id.list);
        if (emptyContainer == null || contentContainer == null) {
            return;
        }

        // show the progress on false, the content on true
        if (!isRefreshing) {
            // false shows the progress view in place of the list. If either view is missing,
            // nothing changes.
            contentContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Add the event price filtering bar to list
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    protected void addPriceSection(final MergeAdapter sections) {

        // add section header
        sections.addView(ViewUtil.MakeSectionHeaderItem.ofResource(getAppContext(), R.string.eventsfilters_price).build());

        // create HorizontalTabs options
        final HorizontalTabsView priceFilterStrip = new HorizontalTabsView(getActivity());

        // set the listener
        priceFilterStrip.setOnTabSelectedListener(new HorizontalTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(View view, int tag) {
                // set the price
                filters.setPrice(tag);

                // update the data
                publishFilters();
            }
        });

        // add the price options
        for (Integer option : Price.getOptions()) {
            final String title = Price.getLabel(getAppContext(), option.intValue());
            // The selected price tab comes from Price.getSelected, not from the filters object.
            priceFilterStrip.addTab(option, title, option.intValue() == Price.getSelected(getAppContext()));
        }

        // add the tabs
        sections.addView(priceFilterStrip);

        // add spacer
        sections.addView(ViewUtil.createSpacer(getActivity(), 5));
    }

    /**
     * Starts the loader with the given id
     *
     * @param type The type of the loader
     */
    private void startLoader(int type) {

        // show the progress
        setListShown(false);

        getLoaderManager().restartLoader(type, null, this);
    }

    /**
     * Updates the number of selected categories
     *
     * @param selectedIds The selected category ids
     */
    private void updateSelectedCount(Set<Long> selectedIds) {
        // find the view
        final View v = getView();
        if (v == null) {
            return;
        }

        // get the label
        final TextView selectedCount = (TextView) v.findViewById(R.id.selected_categories_count);

        // only update the visibility if a category is selected
        if (hasCategorySelected()) {

            // get the number of the selected categories
            final int count = Util.intersect(filters.getCategoryIds(), selectedIds).size();

            // set the visibility of the text view and the text
            if (count > 0) {
                selectedCount.setVisibility(View.VISIBLE);
                // The count covers only selected ids among the displayed children. Example: filter
                // {3,7,9} and children {7,9,12} give 2.
                selectedCount.setText(getString(R.string.filters_category_x_selected, count));
            } else {
                selectedCount.setVisibility(View.GONE);
            }
        } else {

            // hide the selected count
            selectedCount.setVisibility(View.GONE);
        }
    }


    /**
     * Adds the advanced button for showing and hiding the advanced mode
     *
     * @param sections The sections
     */
    private void addAdvancedToggle(final MergeAdapter sections) {

        // get the view
        final View v = View.inflate(getAppContext(), R.layout.advanced_filters, null);

        // get the title
        final TextView title = (TextView) v.findViewById(R.id.advanced_filters_title);

        // get the arrow
        final ImageView arrow = (ImageView) v.findViewById(R.id.advanced_filters_arrow);

        // determine the state of the advanced mode
        if (advancedExpanded) {
            // The title and arrow reflect the current state. A click flips it and rebuilds all
            // sections.
            title.setText(getString(R.string.filters_advanced_show_less));
            arrow.setImageResource(R.drawable.showall_uparrow);
        } else {
            title.setText(getString(R.string.filters_advanced_show_more));
            arrow.setImageResource(R.drawable.showall_downarrow);
        }

        // add the click listener
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change the state of the advanced mode
                advancedExpanded = !advancedExpanded;

                // update the content
                setupContent();
            }
        });

        // add it to the sections
        sections.addView(v);
    }


    /**
     * Determines if any of the simple filters is enabled
     *
     * @param appContext The app context
     * @return True if any of the simple filters is enabled, false otherwise
     */
    private static boolean hasAnyFilter(final Context appContext) {
        // determine whether there is any
        return isPriceEnabled() || isProximityEnabled() || isTimeEnabled() || isCategoryFilterEnabled(appContext) || isFriendsEnabled();
    }

    /**
     * Sets the correct status on the checkmark
     *
     * @param allRow         The View which row we want to set the checkmark on
     * @param selectedIds    The selected IDs that are displayed
     */
    private void updateCheckmark(View allRow, Set<Long> selectedIds) {
        if (allRow != null) {
            final View c = allRow.findViewById(R.id.checkmark);
            // The All checkmark is selected only when the filter holds every displayed child id.
            c.setSelected(filters.containsCategories(selectedIds));
        }
    }

    /**
     * Determines whether any filter is available
     *
     * @param appContext The app context
     * @return True if the filters are active, false otherwise
     */
    public static boolean isFilterActive(final Context appContext) {

        // determine whether we have a top filter enabled or one of the simple filters
        return isTopFiltersEnabled() || hasAnyFilter(appContext);
    }

    /**
     * Updates the time start and end labels
     *
     * @param startTime   The start time in hours
     * @param endTime     The end time in hours
     * @param is24Hour    True to use the 24 hour format, false otherwise
     * @param textStart   The text view to show the start time
     * @param textEnd     The text view to show the end time
     */
    private void updateTimeLabels(final int startTime, final int endTime, final boolean is24Hour, final TextView textStart, final TextView textEnd) {
        // we need to wrap the times past 23 to be back to normalized hours
        int startTimeWrapped = (startTime < 24) ? startTime : startTime % 24;
        // Slider values of 24 and up are folded back to clock hours for display, e.g. 26 becomes
        // 2. Values under 24 are left as they are.
        int endTimeWrapped = (endTime < 24) ? endTime : endTime % 24;

        // find the start and end edges of the current day
        int startEdge = DateUtil.getConfiguredValue();
        // The last hour of the day is the hour before the day start, with a start of 0 wrapping to
        // 23. Example: day start 5 gives end edge 4.
        int endEdge = (startEdge > 0) ? startEdge - 1 : 23;

        String timeStart, timeEnd;
        // The full range shows only the all-day text in the end label and leaves the start label
        // empty.
        if (startTimeWrapped == startEdge && endTimeWrapped == endEdge) {
            timeStart = "";
            timeEnd = Controller.getAppContext().getString(R.string.all_day);
        } else {
            if (startTimeWrapped == startEdge) {
                timeStart = Controller.getAppContext().getString(R.string.early_morning);
            } else {
                // The start label shows the top of the hour, e.g. 9 becomes "09:00" or "09:00 AM".
                timeStart = formatHour(startTimeWrapped, ":00", is24Hour);
            }
            if (endTimeWrapped == endEdge) {
                timeEnd = Controller.getAppContext().getString(R.string.end_of_day);
            } else {
                // The end label shows the last minute of the end hour, e.g. 17 becomes "17:59", or
                // "05:59 PM" in 12-hour form.
                timeEnd = formatHour(endTimeWrapped, ":59", is24Hour);
            }
        }

        // check if change occurs that we should activate a vibration for feedback ...
        String previousTimeStart = textStart.getText().toString();
        String previousTimeEnd = textEnd.getText().toString();

        // The old label texts are read before this overwrite so the vibration below only fires
        // when a label actually changes. Repeated callbacks within the same hour stay silent.
        textStart.setText(timeStart);
        textEnd.setText(timeEnd);

        // Vibration needs both the config flag and a changed label.
        if (CONFIG.scheduleFilterTimeEnableVibration() && (
                (!TextUtils.equals(previousTimeStart, timeStart)) ||
                        (!TextUtils.equals(previousTimeEnd, timeEnd)) )){

            Vibrator v = (Vibrator) getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(40);
        }
    }

    /**
     * Determines if the category filter should be enabled
     *
     * @param appContext The app context
     * @return True if the category filter should be enabled, false otherwise
     */
    private static Boolean isCategoryFilterEnabled(final Context appContext) {
        // The category filter needs both the config flag and existing categories.
        return CONFIG.filterScreenFilterCategories() && !EventCategory.isEmpty(appContext);
    }

    /**
     * Formats an hour string properly based on the 12/24h format and the minutes
     *
     * @param hourInt     The hour
     * @param minutes     The minutes (in a format ":00")
     * @param is24Hour    TRUE if 24h format, FALSE otherwise
     * @return The formatted hours
     */

    private static String formatHour(int hourInt, String minutes, boolean is24Hour) {

        String formatted = null;
        try {

            // pick the right date format for the hour
            final Date now;
            final String hoursFormat;
            if (is24Hour) {
                // use a 24h format for the hours
                now = new SimpleDateFormat("H", Locale.US).parse(Integer.toString(hourInt));
                hoursFormat = "HH";
            } else {
                // use a 12h format for the hours
                now = new SimpleDateFormat("H", Locale.US).parse(Integer.toString(hourInt));
                hoursFormat = "hh";
            }

            // take only the hours and AM/PM
            final SimpleDateFormat formatter = new SimpleDateFormat(is24Hour ? (hoursFormat + minutes) : (hoursFormat + minutes + " a"), Locale.US);
            formatted = formatter.format(now);

        } catch (ParseException e) {
            Log.error("ScheduleFilter_F", "formatHour", e);
        } finally {
            // After a ParseException, the result is the plain hour joined with the minutes, e.g. 7
            // and ":00" give "7:00".
            if (formatted == null) {
                formatted = hourInt + minutes;
            }
        }

        return formatted;
    }

    /**
     * Add the event "friends" section to the filter list
     *
     * @param sections The merge adapter where we will be adding rows to
     */
    protected void addFriendsSection(final MergeAdapter sections) {

        // add section header
        sections.addView(ViewUtil.MakeSectionHeaderItem
                .of(getActivity(), ShareMyScheduleResourceUtil.getLocalizedString("eventsfilters_friends"))
                .build());

        // build the switch control
        final Switch friendsSwitch = new AzimovSwitch(getActivity());
        friendsSwitch.setText(ShareMyScheduleResourceUtil.getLocalizedString("eventsfilters_friends_descr"));
        friendsSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // 10 dp on every side, converted to pixels.
        int padding = Util.dipToPixels(10);
        friendsSwitch.setPadding(padding, padding, padding, padding);

        // The initial state is set before the listener is attached, so it does not trigger a
        // toggle.
        friendsSwitch.setChecked(filters.isEnabled());

        friendsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The filter is toggled rather than set from isChecked, so it stays in step only
                // because the switch started from isFriendsOnly.
                filters.toggleEnabled();
                publishFilters();
            }
        });

        // add the switch view
        sections.addView(friendsSwitch);

        // add the spacer
        sections.addView(ViewUtil.createSpacer(getActivity(), 5));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // get the app context
        final Context appContext = getAppContext();

        // determine the method of the id and query for the right data
        switch (id) {

            // the top filters
            case 0: {
                // get the filters
                return TopFilter.createLoader(appContext, true);
            }

            // the category filter
            case 1: {

                // get the filters
                return EventCategory.loadFilterCategories(getAppContext(), filters.getTopFilterId(), categoryId);
            }

            // should not happen
            default: {
                // Only ids 0 and 1 have a loader.
                return null;
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // get the id of the loader
        final int id = loader.getId();

        // determine the action to be made
        switch (id) {

            // the top filters
            case 0: {
                // This assumes the matching adapter was created before its loader was started.
                topFilterAdapter.swapCursor(data);
                break;
            }

            // the category filters
            case 1: {
                categoryFilterAdapter.swapCursor(data);
                break;
            }

            // do nothing
            default: {
                break;
            }
        }

        // show the content
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // get the id of the loader
        final int id = loader.getId();

        // determine the action to be made
        switch (id) {

            // the top filters
            case 0: {

                // we can change the cursor to null
                if (topFilterAdapter != null) {
                    // The adapter may be null if its section was never built, so it is checked
                    // first.
                    topFilterAdapter.swapCursor(null);
                }
                break;
            }

            // the category filters
            case 1: {
                if (categoryFilterAdapter != null) {
                    categoryFilterAdapter.swapCursor(null);
                }
                break;
            }

            // do nothing
            default: {
                return;
            }
        }
    }
}
