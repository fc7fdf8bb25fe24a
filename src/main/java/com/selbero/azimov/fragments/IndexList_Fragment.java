/*
 * Shows a category's list of index entries in the master pane, loaded through a cursor loader.
 * onActivityCreated reads the category id, parent filter and full-list flag from the navigation,
 * and onCreateLoader passes them to the query, so they must be set before the loader starts.
 * setupContent builds the merge adapter in display order: an optional header text, the category
 * header, the entry rows and a "loading" row that onLoadFinished hides. Tapping a row with a
 * positive id records its position and refreshes that entry through ReplaceInfoUtil. The fragment
 * registers on the event bus in onActivityCreated and unregisters in onDestroyView.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.ViewAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.IndexListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

public class IndexList_Fragment extends DualPaneList_F {

    /**
     * -1 means no category was given; the header text is then skipped, and the value is passed to
     * the query as it stands.
     */
    protected long categoryId = -1;
    /**
     * Parent filter taken from the navigation's top filter and passed unchanged to the index
     * query.
     */
    protected long parentId = -1;
    protected String categoryTitle;
    /**
     * Holds the single "loading" row shown below the list until the first load finishes.
     */
    private ViewAdapter loadingAdapter;
    /**
     * Set from the navigation's all-leaves flag and passed to the query to pick the list type.
     */
    private boolean fullList = false;

    /** Loads the category title */
    private void loadCategoryTitle() {

        // load title
        categoryTitle = IndexCategory.getName(categoryId);

        // A null or empty name falls back to the localized "all" label, so the header always has a
        // title.
        if (categoryTitle == null || categoryTitle.length() == 0) {
            categoryTitle = getString(R.string.all);
        }

    }

    /** Initializes the loader for the fragment */
    private void initLoader() {
        // restartLoader drops any earlier loader with id 0 and runs the query again with the
        // current field values; id 0 is the only id onCreateLoader answers.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    @Override
    public void setupContent() {
        super.setupContent();

        // let's add the header
        if (CONFIG.alphabeticalListHeaderEnabled() && (categoryId != -1)) {

            // load the entity
            DataObject category = new IndexCategory((int) categoryId);
            // The header text is the category's extension value under the configured key; when it
            // is empty, no header view is added.
            String content = category.getExtensionValue(CONFIG.alphabeticalListHeaderDataExtKey());
            if (!TextUtils.isEmpty(content)) {
                View view = ViewUtil.createShowMoreView(
                        getActivity(),
                        content,
                        CONFIG.alphabeticalListHeaderMaxLines());
                // 10 dp converted to pixels and applied on all four sides.
                int padding = Util.dipToPixels(10);
                view.setPadding(padding, padding, padding, padding);
                mergeAdapter.addView(view);
            }

        }

        // load title
        loadCategoryTitle();

        // The title must be loaded before addCategoryHeader, which puts categoryTitle into the
        // category header.
        onPlaceholder();

        // add the category header
        addCategoryHeader();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each row's tag holds its entry id; only ids above zero stand for real entries.
                long id = (Long) view.getTag();
                if (id > 0) {

                    selectedPosition = getListView().getPositionForView(view);
                    // The list position counts header views, so they are subtracted to get the
                    // row's adapter index; for example position 5 with 2 header views gives 2
                    // header views removed, index 3.
                    selectedPosition -= getListView().getHeaderViewsCount();

                    ReplaceInfoUtil.refreshObject(
                        new Index(id));

                }

            }
        };

        // let's create the adapter
        adapter = new IndexWithSubtitlesAdapter(getActivity(), listener, null);
        // Added after the header views, so entry rows appear below them.
        mergeAdapter.addAdapter(adapter);

        // The loading row is added last so it sits below the rows until onLoadFinished hides it.
        loadingAdapter = new ViewAdapter(getAppContext());
        loadingAdapter.appendView(
                ViewUtil.MakeRowItem.of(
                        getAppContext(),
                        getString(R.string.loading) + "...").build());
        mergeAdapter.addAdapter(loadingAdapter);

        // now start loading
        initLoader();

    }

    /** Adds the category header */
    protected void addCategoryHeader() {

        // now add the category header
        if (CONFIG.enableCategoryListHeaders()) {

            // check if we should show the previous category
            if (CONFIG.enableSubcategoryListHeaders()) {

                // load the parent category id
                long id = IndexCategory.getParentRef(categoryId);
                // Stays null when the parent reference is 0, the root, so the header shows only
                // the category title.
                String previousCategory = null;

                // make sure we are not the root category
                if (id != 0) {
                    previousCategory = IndexCategory.getName(id);
                }

                mergeAdapter.addView(
                        ViewUtil.createListHeader2Lines(
                                getActivity(),
                                categoryTitle,
                                previousCategory));

            } else {
                // Without subcategory headers, a single-line section header with the title is used
                // instead.
                mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(getActivity(), categoryTitle).build());
            }

        }

    }

    /** Tracks the screen view */
    protected void trackScreenView() {

        // Tracking needs both a navigation and an attached context; it runs on every resume.
        if (getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new IndexListScreenView(getNav(), new WeakReference<>(getActivity())));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // lets load the id from navigation
        Nav nav = getNavigation();
        // Without a navigation the defaults of -1, -1 and false stay in place; these fields are
        // set before super.onActivityCreated so they are ready for the loader.
        if (nav != null) {

            // load the parent id
            parentId = nav.getTopFilter();

            try {

                // load category as serial
                String category = nav.getCategory();
                if (!TextUtils.isEmpty(category)) {
                    categoryId = Long.parseLong(category);
                }

            } catch (NumberFormatException e) {
                // A non-numeric category value only logs a warning and leaves categoryId
                // unchanged.
                Log.warn("IndexList_Fragment", "invalid category serial", e);
            }

            // load the list type
            fullList = nav.isAllLeaves();
        }

        // load fragment
        super.onActivityCreated(savedInstanceState);

        // register on the bus
        BusProvider.getBus().register(this);

    }

    @Override
    public void onDestroyView() {

        try {
            // Otto throws IllegalArgumentException when the object is not registered, so that case
            // is only logged.
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            Log.verboseFor(this, "onDestroyView", e);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Rows are ordered by sort_order, then name_index, then last name and name, the
                // names compared case-insensitively; any other loader id yields null.
                return Index.queryEventTypes(
                        this.getActivity(),
                        categoryId,
                        parentId,
                        fullList,
                        "sort_order",
                        "name_index",
                        "name_last COLLATE NOCASE",
                        "name COLLATE NOCASE");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {

        // The loading row is hidden before the cursor is handed to the parent class.
        if (loadingAdapter != null) {
            loadingAdapter.hideAll();
        }

        super.onLoadFinished(loader, result);

    }

    /** Hook called before the list is set up; does nothing here */
    private void onPlaceholder() {
    }
}
