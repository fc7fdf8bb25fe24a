/*
 * Shows the schedule as a view pager with a tab strip, a month label and a filter strip, and
 * leaves loading and paging to a ScheduleController. onCreate picks the controller from the
 * navigation path and registers it as a lifecycle observer. onActivityCreated binds the views,
 * themes them from Theme colours and dimensions, then asks the controller to load data. The
 * fragment passes itself to the controller as its ScheduleView, so the getters here expose the
 * pager, tabs, month label, filter strip and loader manager. Menu creation and item clicks go to
 * the controller while it is non-null, and it is cleared in onDestroy.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ScheduleCategoryController;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.factories.CalendarSelectorViewFactory;
import com.selbero.azimov.fragments.analytics.ScheduleScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.ScheduleView;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.view.FilterTabStrip;

import java.lang.ref.WeakReference;

public class Schedule_Pager_Fragment extends AzimovFragmentImpl implements 
        OnEventSelectedListener, ScheduleView {

    /**
     * Created in onCreate and set to null in onDestroy, which is why the menu callbacks check it
     * for null before use.
     */
    private ScheduleController controller;
    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView monthText;
    private View topBar;
    private FilterTabStrip filterTabStrip;
    /**
     * Set only by styleMonthText, so it stays false when the month label is hidden instead of
     * styled.
     */
    private boolean isUppercase;

	/**
	 * StateListDrawable uses the first state set that matches, so the pressed entry must be added
	 * before the empty catch-all set. If the pressed colour is null only the default is added, and
	 * if both are null the drawable has no states.
	 */
	private Drawable createTabBackground() {
        StateListDrawable drawable = new StateListDrawable();

        Integer pressedColor = Theme.GetColor.of(getAppContext())
                .setDefaultRes(R.color.sliding_tab_group_bg_color_pressed)
                .asInteger();

        if (pressedColor != null) {
            drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
        }

        Integer defaultColor = Theme.GetColor.of(getAppContext())
                .setDefaultRes(R.color.sliding_tab_group_bg_color_normal)
                .asInteger();
        if (defaultColor != null) {
            drawable.addState(new int[] { }, new ColorDrawable(defaultColor));
        }

        return drawable;
    }

	/**
	 * ColorStateList also takes the first matching row, so checked wins over pressed when both
	 * apply, and the empty row must stay last as the fallback. The colours below are indexed in
	 * the same order as these states.
	 */
	private ColorStateList createTabTextColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };
        int[] colors = new int[]{
                Theme.GetColor.of(getAppContext())
                        .setDefaultRes(R.color.sliding_tab_group_font_color_checked)
                        .asInteger(),
                Theme.GetColor.of(getAppContext())
                        .setDefaultRes(R.color.sliding_tab_group_font_color_pressed)
                        .asInteger(),
                Theme.GetColor.of(getAppContext())
                        .setDefaultRes(R.color.sliding_tab_group_font_color_normal)
                        .asInteger()
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Only the exact path string "/schedule_with_categories" gets the category variant; any other
     * path, including one with a trailing slash, gets the plain controller.
     */
    private ScheduleController createController() {
        // if schedule with categories
        if (getNav().getPath().equals("/schedule_with_categories")) return new ScheduleCategoryController(this, getNav());
        return new ScheduleController(this, getNav());
    }

    @Override
    public Fragment getInitialFragment() {
        // The companion fragment receives the same navigation as a uri under the "navigation" key.
        Fragment filterFragment = new ScheduleFilter_F();
        Bundle filterArgs = new Bundle();
        filterArgs.putParcelable("navigation", getNav().toAndroidUri());
        filterFragment.setArguments(filterArgs);
        return filterFragment;
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    @Override
    public LoaderManager getLoaderManager() {
        // Loaders come from the activity's manager rather than this fragment's, so they are scoped
        // to the activity.
        return getActivity().getSupportLoaderManager();
    }

    @Override
    public void refresh() {
        // Invalidating the menu makes the framework call onCreateOptionsMenu again, which lets the
        // controller rebuild its filter item.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public TextView getTitleView() {
        return monthText;
    }

    @Override
    public boolean isUppercase() {
        return isUppercase;
    }

    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    public TabLayout getTabLayout() {return tabLayout;}

    @Override
    public FilterTabStrip getFilterTabStrip() {
        return filterTabStrip;
    }

    protected void trackScreenView() {
        // Tracking is skipped without navigation or while detached; the activity is held through a
        // WeakReference so the screen-view object does not keep it alive.
        if (getNav() != null && getContext() != null) {
            ScheduleScreenView view = new ScheduleScreenView(getNav(), new WeakReference<>(getActivity()));
            ScreenViewUtil.trackScreenView(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound and themed before loadData runs, so the ScheduleView getters return the
        // bound views rather than null when the controller is asked to load.
        bindViews(getView());
        applyTheme();

        super.onActivityCreated(savedInstanceState);
        controller.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is needed for onCreateOptionsMenu to be called at all. The controller is
        // created here, before any view callback, and is handed the saved state when it is
        // registered.
        setHasOptionsMenu(true);
        controller = createController();
        addLifeCycleObserver(controller, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A fragment that is not visible adds nothing, not even the base items; otherwise the
        // controller returns the menu with its filter item added.
        if (isVisible()) super.onCreateOptionsMenu(controller != null ? controller.addFilterMenuItem(menu) : menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_pager, container, false);
    }

    @Override
    public void onDestroy() {
        controller = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller sees every item, but the return value comes only from the base class.
        if (controller != null) controller.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the fragment records a new screen view.
        trackScreenView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void bindViews(View v) {
        pager = v.findViewById(R.id.pager_days);
        tabLayout = v.findViewById(R.id.tabs);
        monthText = v.findViewById(R.id.txt_month);
        filterTabStrip = v.findViewById(R.id.layout_top_filter);
        topBar = v.findViewById(R.id.top_bar);
    }

    /**
     * Each colour is optional: a null result leaves the TabLayout's own background or indicator
     * colour in place.
     */
    private void styleTabStrip() {
        Integer color;

        color = Theme.GetColor.of(getAppContext())
                .setDefaultRes(R.color.sliding_tab_bg)
                .asInteger();

        if (color != null) getTabLayout().setBackgroundColor(color);

        color = Theme.GetColor.of(getAppContext())
                .setDefaultRes(R.color.sliding_tab_item_underlineColor)
                .asInteger();

        if (color != null) getTabLayout().setSelectedTabIndicatorColor(color);
    }

    private void styleMonthText() {
        // text uppercase?
        int textUppercase = Theme.GetDimension.of(getAppContext())
                .setDefaultRes(R.integer.calendar_month_text_textUppercase)
                .resolveInteger();

        // Only the value 1 turns uppercase on; 0 or any other value leaves it off.
        isUppercase = textUppercase == 1;

        // text style
        int style = Theme.getInteger(R.integer.calendar_short_month_text_style);

        monthText.setTypeface(null, style);
        CustomFont.getInstance(getAppContext()).applyCustomFont2(monthText);

        // side padding
        int padding = Theme.GetDimension.of(getAppContext())
                .setDefaultRes(R.dimen.sliding_tab_day_selector_short_month_side_padding_dp)
                .asInt();

        // Padding applies to left and right only; top and bottom are forced to 0.
        monthText.setPadding(padding, 0, padding, 0);

        // text size
        float textSize = Theme.GetDimension.of(getAppContext())
                .setDefaultRes(R.dimen.sliding_tab_group_textSize)
                .resolveFloat();

        // TextView reads this one-argument size in sp units.
        monthText.setTextSize(textSize);

        // text color
        monthText.setTextColor(createTabTextColors());
        Reflect.setBackground(monthText, createTabBackground());

    }

    private void applyTheme() {
        Integer color = Theme.GetColor
                .of(getAppContext())
                .setDefaultRes(R.color.tabpageindicator_bg)
                .asInteger();

        // A null colour keeps the layout's own background on the top bar.
        if (color != null) topBar.setBackgroundColor(color);

        // In the short calendar style the month label is themed; otherwise GONE removes it from
        // layout so it takes no space. The tab strip is styled in both cases.
        if (new CalendarSelectorViewFactory().isShortStyle()) styleMonthText();
        else monthText.setVisibility(View.GONE);
        styleTabStrip();
    }

    @Override
    public void setPlacement(FragmentPlacement placement) {
        super.setPlacement(placement);

        // Before onCreate or before the views are bound, the controller or tabs are null and only
        // the base placement is updated.
        if (controller != null && tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // The listener removes itself on its first callback, so pager listeners are set up
            // once, after the tabs have been laid out in scrollable mode.
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    tabLayout.removeOnLayoutChangeListener(this);
                    controller.setupPagerListeners();
                }
            });
        }
    }
}
