/*
 * Builds a category list on a list view that carries ads. A MergeAdapter is assembled in a fixed
 * order: an optional "All" row at top level, a section header, an optional "all items" row for a
 * sub-list, subclass additions, and then the cursor-backed CategoryAdapter. The parent category
 * comes from the Nav's category text, or from its serial when that text is empty; a missing or
 * non-numeric value means top level. Optional filter tabs change selectedId, which toggles the
 * header row and restarts loader 0. Every row tap goes through onCategorySelected, which picks a
 * destination class and hands a Nav to ReplaceInfoUtil.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Serves as its own callbacks for loader id 0 and as its own category selection listener.
 * Subclasses supply the loader, category key, placeholder and destination classes.
 */
public abstract class AbsCategoryList_F extends AzimovFragmentImpl
        implements LoaderManager.LoaderCallbacks<Cursor>, OnCategorySelectedListener {
    // members

    /**
     * Section adapter used for the list
     */
    protected MergeAdapter mergeAdapter;

    /**
     * Holds the row built last: either the top-level "All" row from addAllRow or the sub-list "all
     * items" row from addAllItemRow. It is the only view that updateHeaderVisibility adds or
     * removes.
     */
    private View headerRow;
    private FilterTabStrip filterTabStrip;
    protected CategoryAdapter categoryAdapter;

    protected Category category;
    protected OnCategorySelectedListener categorySelectedListener;

    /**
     * Top filter serial chosen in the tab strip; -1 means no filter. Only -1 keeps the header row
     * shown, and the value is passed as topCategory to createCategoryLoader.
     */
    private long selectedId = -1;
    /**
     * Tab to select once the strip is set up; it is seeded from the Nav's top filter and then
     * follows tab changes.
     */
    private int selectedIndex = 0;

    private AzimovAdListView listView;

    /**
     * Given to the CategoryAdapter. It passes CONFIG.indexCategoryShowAllInParent() as the
     * allLeaves flag, so the config decides whether a tapped row opens straight into its leaves.
     */
    protected View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (categorySelectedListener != null) {
                // The tag must be a non-null Long: the call below takes a primitive long, so the
                // value is unboxed.
                Long tagSerial = (Long) view.getTag();
                // open sub-category view
                categorySelectedListener.onCategorySelected(tagSerial, CONFIG.indexCategoryShowAllInParent());
            }
        }
    };

    // API

    /**
     * Create the empty view for our list.
     */
    private View createEmptyView() {
        // Inflated without a parent and hidden; the list's setEmptyView decides when it appears.
        LayoutInflater inflater = LayoutInflater.from(getAppContext());
        View emptyLayout = inflater.inflate(R.layout.empty_message, null, false);
        emptyLayout.setVisibility(View.GONE);
        String emptyTitle = getEmptyTitle();
        String emptySubtitle = getEmptySubtitle();
        Drawable emptyPicture = getEmptyPicture();

        // Apply attributes
        ViewUtil.setTextOrHide((TextView) emptyLayout.findViewById(R.id.empty_title),
                emptyTitle);

        ViewUtil.setTextOrHide((TextView) emptyLayout.findViewById(R.id.empty_subtitle),
                emptySubtitle);

        ImageView pictureView = (ImageView) emptyLayout.findViewById(R.id.empty_picture);
        // Without a picture the image view is hidden rather than left blank.
        if (emptyPicture != null) {
            pictureView.setImageDrawable(emptyPicture);
        } else {
            pictureView.setVisibility(View.GONE);
        }

        return emptyLayout;
    }

    /**
     * Runs only after setupList has added every section, so the list receives the complete merge
     * adapter together with a freshly built empty view.
     */
    private void setupAdapter() {
        listView.setAdapter(mergeAdapter);
        listView.setEmptyView(createEmptyView());
    }

    /**
     * Show or hide the header (All) row
     */
    private void updateHeaderVisibility() {
        // headerRow stays null when config hides the relevant All cell, and nothing changes then.
        if (headerRow != null) {
            // Example: picking a filter tab with serial 5 removes the row; switching back to -1
            // adds it again.
            if (selectedId == -1) {
                listView.addHeader(headerRow);
            } else {
                listView.removeHeader(headerRow);
            }
        }
    }

    /**
     * Get the header title
     */
    protected String getHeaderTitle() {
        return SEMANTICS.categoryAllCellText();
    }

    /**
     * The default is the megaphone drawable, resolved through the theme builder. Subclasses may
     * override any of the three empty-view getters.
     */
    public Drawable getEmptyPicture() {
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getAppContext());
        drawableBuilder.setDefaultRes(R.drawable.megaphone);
        return drawableBuilder.build();
    }

    public String getEmptySubtitle() {
        return getString(R.string.tba_subtitle);
    }

    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }

    /**
     * Init setup the list.
     */
    public void setupList() {
        // getView() is non-null only after onCreateView, which is why onViewCreated calls this
        // method.
        View view = getView();
        mergeAdapter = new MergeAdapter();
        initListView(view);

        // -1 stands for top level and stays so unless the Nav yields a parseable long.
        long currentCategorySerial = -1;

        // searching from
        if (getNav() != null) {
            Nav nav = getNav();
            // The category text wins, and the serial is used only when it is empty. Example:
            // category "" and serial "42" give parent 42.
            String controlText = nav.getCategory();
            if (TextUtils.isEmpty(controlText)) {
                controlText = nav.getSerial();
            }

            if (!TextUtils.isEmpty(controlText)) {
                // Text that is not a long parses to null and leaves the list at top level.
                Long parsedSerial = MathUtil.parseLongOrDefault(controlText, null);
                if (parsedSerial != null) {
                    currentCategorySerial = parsedSerial;
                    category = new Category(getCategoryKey(), currentCategorySerial);
                }
            }
        }

        // Check for the category object
        if (category == null) {
            // Top level gets the All row. The serial is forced to -1 so that the section header
            // and the all-items step below both treat the list as top level.
            addAllRow();

            // Force parent category to be not set
            currentCategorySerial = -1;
        }

        // add section header
        addSectionHeader(mergeAdapter, currentCategorySerial, category);

        // Add the all param, if it's sub list
        if (currentCategorySerial != -1) {
            // Sub-list only: adds a row that opens every leaf of the parent category.
            addAllItemRow(category);
        }

        // Let the concrete class add something
        onAdapterReady();

        // add the real data
        addCategoryAdapter(mergeAdapter);

        // setup the adapter
        setupAdapter();

        // Check if top filter is enabled for the Category
        if (CONFIG.topFilterEnabledFor(getCategoryKey()) && !TopFilter.hasNoFilters()) {
            // Tabs appear only when top filtering is enabled for this category key and TopFilter
            // actually has filters.
            setupFilterTabs(view);
        }

        // start the loader now
        startLoader();
    }

    /**
     * This is called when the adapter is ready - used by child classes
     */
    protected void onAdapterReady() {
    }

    /**
     * Add the all header row
     */
    protected void addAllRow() {
        if (!CONFIG.categoryListHideAllCell()) {
            // Inflation goes through getActivity(), so the fragment must be attached here.
            headerRow = getActivity().getLayoutInflater().inflate(
                    R.layout.row_1line, null, false);

            TextView titleView = (TextView) headerRow.findViewById(R.id.title);

            ImageView thumbnail = (ImageView) headerRow.findViewById(R.id.thumbnail);
            if (CONFIG.showCategoryRowThumbnail() &&
                    CONFIG.showCategoryRowAllThumbnail()) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageDrawable(getThumbnailPlaceholder());
            } else {
                thumbnail.setVisibility(View.GONE);
            }

            // Force divider size
            View divider = headerRow.findViewById(R.id.divider);
            // The divider under the All row takes the theme's section header height, with
            // section_header_height as the default resource; the float is truncated to whole
            // pixels.
            ViewGroup.LayoutParams dividerLayout = divider.getLayoutParams();
            Theme.GetDimension getDimension = Theme.GetDimension.of(Controller.getAppContext());
            getDimension.setDefaultRes(R.dimen.section_header_height);
            dividerLayout.height = getDimension.asFloat().intValue();

            titleView.setText(getHeaderTitle());

            // Style text
            styleText(titleView);

            // add on click time
            headerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // select all
                    if (categorySelectedListener != null) {
                        // Serial -1 stands for all categories. With allLeaves false,
                        // onCategorySelected picks the destination from whether that category has
                        // children.
                        categorySelectedListener.onCategorySelected(-1, false);
                    }
                }
            });

            // update visibility
            updateHeaderVisibility();
        }
    }

    /**
     * Restart the loader.
     */
    protected void startLoader() {
        // The list's empty state is set to 1 before loading and back to 0 in onLoadFinished.
        // restartLoader is used so that a filter change discards the old query and calls
        // onCreateLoader again with the current selectedId.
        listView.setEmptyState(1);
        // load categories
        getLoaderManager().restartLoader(0, null, this);
    }

    // Overriden Fragment methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_list, container, false);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (listView != null) {
            // Ads follow the fragment's started state. listView is null until setupList has found
            // it, hence the guard.
            listView.resumeAds();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (listView != null) {
            // Pairs with resumeAds in onStart.
            listView.pauseAds();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup the list view
        setupList();

        try {
            // Tag rows, the All row and the all-items row all report to this fragment's own
            // onCategorySelected.
            categorySelectedListener = this;
        } catch (Exception e) {
            // Parent fragment shall implement the interface
            throw new ClassCastException(
                    getParentFragment().toString() + " must implement OnCategorySelectedListener");
        }
    }

    /**
     * Init the list view
     */
    private void initListView(View v) {
        if (v == null) {
            return;
        }

        // The layout's list must be an AzimovAdListView. getNav() must be non-null here, because
        // its ad page is read directly.
        listView = (AzimovAdListView) v.findViewById(R.id.list);
        listView.loadAd(
                AdController.lowerOrEmpty(getNav().getAdPage()));
        listView.resumeAds();
    }

    /**
     * Setup the filter tabs
     */
    protected void setupFilterTabs(View view) {
        if (view == null) {
            return;
        }

        // setup tab strip
        filterTabStrip = (FilterTabStrip) view.findViewById(R.id.tab_strip);
        filterTabStrip.setVisibility(View.VISIBLE);

        // Check to select
        // based on the selected nav
        selectedIndex = 0;
        // The Nav's filter serial is matched against every filter serial; the last match wins and
        // no match keeps index 0. Example: serials {0, 3, 7} with filter 7 give index 2.
        int filterSerial = getNav().getTopFilter();
        long[] allSerials = TopFilter.getAllSerials(true);
        for (int i = 0; i < allSerials.length; i++) {
            if (allSerials[i] == filterSerial) {
                // set the active index
                selectedIndex = i;
            }
        }

        // add filter change listener
        filterTabStrip.setOnFilterChangeListener(
                new FilterTabStrip.OnFilterChangeListener() {
                    @Override
                    public void onFilterChanged(long newFilter, int id) {
                        // Assign the ID
                        selectedId = newFilter;
                        // A tab change stores the new serial and index, re-evaluates the header
                        // row, and restarts the loader so the query uses the new filter.
                        selectedIndex = id;

                        // update visibility
                        updateHeaderVisibility();

                        // start loader
                        startLoader();
                    }
                });

        // post UI work
        filterTabStrip.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's message queue, so the strip is selected after the current
                // setup pass, using the index computed above.
                filterTabStrip.setCurrentItem(selectedIndex);
            }
        });
    }

    /**
     * Add section header to the list. This can be overriden if you want
     * to customize how the header is displayed.
     */
    protected void addSectionHeader(
            MergeAdapter adapter,
            long currentCategorySerial,
            Category category
    ) {
        // then add the rest
        if (CONFIG.enableCategoryListHeaders()) {
            // Top level gets a generic categories header; a sub-list is headed by its own category
            // name.
            if (currentCategorySerial == -1) {
                // show categories
                adapter.addView(
                        ViewUtil.MakeSectionHeaderItem.of(
                                getActivity(),
                                SEMANTICS.eventDetailHeaderCategories()).build());
            } else {
                String subName = category.name();

                // With subcategory headers enabled, a two-line header shows the name together with
                // the parent's name. A parent ref of 0 leaves superName null.
                if (CONFIG.enableSubcategoryListHeaders()) {
                    // get the super name if two level hierarchy
                    long superCategory =
                            Category.getParentRef(
                                    getCategoryKey(), currentCategorySerial);
                    String superName = null;
                    if (superCategory != 0L) {
                        superName = Category.getName(getCategoryKey(), superCategory);
                    }
                    adapter.addView(ViewUtil.createListHeader2Lines(getActivity(), subName, superName));
                } else {
                    adapter.addView(
                            ViewUtil.MakeSectionHeaderItem.of(
                                    getActivity(), subName).build());
                }
            }
        }
    }


    /**
     * Add the all item row.
     * Only added if this is a category
     */
    protected void addAllItemRow(final Category category) {
        // Built unless config hides it. It reuses the headerRow field, so this row is the one that
        // updateHeaderVisibility toggles.
        if (!CONFIG.subCategoryListHideAllCell()) {
            headerRow = getActivity().getLayoutInflater().inflate(
                    R.layout.row_1line, null, false);

            TextView titleView = (TextView) headerRow.findViewById(R.id.title);

            ImageView thumbnail = (ImageView) headerRow.findViewById(R.id.thumbnail);
            if (CONFIG.showCategoryRowThumbnail() &&
                    CONFIG.showCategoryRowAllThumbnail()) {
                thumbnail.setVisibility(View.VISIBLE);
                // Loads the category's big picture into the thumbnail, with the subclass
                // placeholder set on the loader.
                ImageUtil.PopulateImageView image = ImageUtil.PopulateImageView
                        .create(thumbnail, category.getPictureBigUrl());
                image.setPlaceholder(getThumbnailPlaceholder());
                image.load();
            } else {
                thumbnail.setVisibility(View.GONE);
            }

            String prefix = getString(R.string.category_all_item_prefix);
            String categoryName = category.name();

            // Example: prefix "All" and name "Music" give "All Music"; an empty name leaves just
            // the prefix.
            String text = prefix;
            if (!TextUtils.isEmpty(categoryName)) {
                text = prefix + " " + categoryName;
            }

            titleView.setText(text);

            // Apply text style
            styleText(titleView);

            // add on click time
            headerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // select all
                    if (categorySelectedListener != null) {
                        // Sends the parent's own serial with allLeaves true, so onCategorySelected
                        // opens the list-detail class and flags the Nav for all leaves.
                        categorySelectedListener.onCategorySelected(category.getSerial(), true);
                    }
                }
            });

            // update visibility
            updateHeaderVisibility();
        }
    }

    /**
     * Apply text style to the view.
     */
    private void styleText(TextView view) {
        // Apply text style
        Context context = getAppContext();
        // The style id is read from the theme key category_list_all_textStyle, with the integer
        // resource as default. The All row and the all-items row share it.
        CustomFont
                .getInstance(context)
                .applyCustomFontStyle2(view,
                        Theme.getInteger(context,
                                "category_list_all_textStyle",
                                R.integer.category_list_all_textStyle));
    }


    /**
     * Create and add a category adapter.
     */
    protected void addCategoryAdapter(MergeAdapter merge) {
        // use category adapter
        categoryAdapter = new CategoryAdapter(getActivity(), null, tagClickListener, getCategoryKey());

        // add adapter
        merge.addAdapter(categoryAdapter);
    }

    /**
     * Create a category from a valid serial.
     */
    protected Category createCategory(long serial) {
        // Used by onCategorySelected, so every destination is decided for a category under this
        // fragment's key.
        return new Category(getCategoryKey(), serial);
    }

    // Loader Callback methods

    @Override
    public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {
        // Only loader id 0 is handled; any other id gets null.
        if (id != 0) {
            return null;
        }

        // The parent serial is derived from the Nav exactly as in setupList: category text first,
        // then the serial, and -1 when neither parses.
        long parentSerial = -1;
        Nav nav = getNav();

        // searching from
        if (nav != null) {
            String controlText = nav.getCategory();

            if (TextUtils.isEmpty(controlText)) {
                controlText = nav.getSerial();
            }

            if (!TextUtils.isEmpty(controlText)) {
                Long parsedSerial = MathUtil.parseLongOrDefault(controlText, null);
                if (parsedSerial != null) {
                    parentSerial = parsedSerial;
                }
            }
        }

        // No search term, onlyLeaves false; selectedId carries the active top filter, or -1 for
        // none.
        return createCategoryLoader(selectedId, parentSerial, null, false);
    }

    protected abstract SqlCursorLoader createCategoryLoader(long topCategory,
                                                            long parentSerial,
                                                            String searchTerm,
                                                            boolean onlyLeaves);

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 0) {

            // An empty cursor swaps in a bare MergeAdapter, which drops the headers so the empty
            // view can show. Any row restores the full merge adapter, and the cursor is then
            // handed to categoryAdapter either way.
            if (!data.moveToFirst()) {
                // Show a placeholder
                listView.setAdapter(new MergeAdapter());
            } else {
                // Reload
                listView.setAdapter(mergeAdapter);
            }

            // Swap cursor after
            categoryAdapter.swapCursor(data);

            // Mark as loaded
            listView.setEmptyState(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null if setupList never ran; otherwise the old cursor is released.
        if (categoryAdapter != null) {
            categoryAdapter.swapCursor(null);
        }
    }

    // OnCategoryListener methods

    @Override
    public void onCategorySelected(long serial, boolean allLeaves) {
        Class detailActivityClass;
        Category category = createCategory(serial);
        // A category with children and allLeaves false opens getDetailClass. A leaf, or any
        // all-leaves request, opens getListDetailClass. Example: a tapped parent with
        // sub-categories and the config flag false goes to the detail class.
        if (category.hasChildren(getAppContext()) && !allLeaves) {
            detailActivityClass = getDetailClass();
        } else {
            detailActivityClass = getListDetailClass();
        }

        // Start the nav
        Nav nav = Nav.getNavForClass(detailActivityClass);

        // Pass the category serial
        nav.setCategory("" + serial);

        // all leaves
        if (allLeaves) {
            // The flag is only ever set to true here and never explicitly cleared.
            nav.setAllLeaves(true);
        }

        // Navigate to the event list
        ReplaceInfoUtil.handleNav(nav);
    }

    // Overrides

    /**
     * Get the thumbnail placeholder
     */
    protected abstract Drawable getThumbnailPlaceholder();

    /**
     * Get the category key
     */
    protected abstract String getCategoryKey();

    /**
     * Get the category detail class
     */
    protected abstract Class getDetailClass();

    /**
     * Get the detail class.
     */
    protected abstract Class getListDetailClass();
}
