/*
 * Lists index categories. When the configuration puts sponsors upfront and a sponsors category
 * exists, that category's items get their own section instead of appearing as a root category. The
 * config check gates all three sponsor steps: the subtitles adapter added in setupList, loader 1
 * started in startLoader, and the serial clause in the root category query. The first two also
 * require the category serial to be found. Loader 1 is created and delivered here; all other
 * loader ids go to the base class.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.fragments.analytics.IndexListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * List of index items
 */
public class IndexCategoryList_Fragment extends AbsCategoryList_F {

    /**
     * Subtitles adapter
     */
    private IndexWithSubtitlesAdapter subtitlesAdapter;

    /**
     * Category for sponsors
     */
    private Integer       categorySerial;

    /**
     * Looks up and caches the sponsors category serial, -1 if there is none
     */
    private int getSponsorsCategorySerial() {
        // do we have the sponsors category serial?
        if (categorySerial == null) {
            // queryInteger yields -1 when no category has the configured sponsors name; -1 is
            // cached as well, so the lookup runs at most once per fragment instance.
            categorySerial = Database.getDatabase().queryInteger("event_type_category", "serial", "name=?", new String[]{CONFIG.sponsorsCategoryName()}, null, null, null, -1);
        }

        return categorySerial;
    }

    /**
     * Config indicates that
     * should filter existing serial
     */
    private Boolean shouldFilterSerial() {
        return CONFIG.showSponsorsUpfront();
    }

    @Override
    protected String getHeaderTitle() {
        return SEMANTICS.indexCategoryAllCellText(super.getHeaderTitle());
    }

    @Override
    protected Class getDetailClass() {
        return IndexCategoryList_Fragment.class;
    }

    @Override
    protected Drawable getThumbnailPlaceholder() {
        return ViewUtil.createPlaceholder(getAppContext(), ViewUtil.PLACEHOLDER_TYPE.INDEX);
    }

    @Override
    protected Class getListDetailClass() {
        return IndexList_Fragment.class;
    }

    @Override
    public void setupList() {
        super.setupList();

        // Added after the base setup, so the sponsors section follows whatever the base class
        // already put into mergeAdapter.
        addSponsorsAdapter();
    }

    @Override
    protected void startLoader() {
        super.startLoader();

        // sponsors
        if (shouldFilterSerial().booleanValue() && getSponsorsCategorySerial() >= 0) {
            // Loader 1 feeds the sponsors adapter. It starts only when sponsors are upfront and
            // the category serial was found.
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * Adds the sponsors adapter when the sponsors category is shown upfront
     */
    protected void addSponsorsAdapter() {
        // not here
        if (!shouldFilterSerial()) {
            return;
        }

        // no serial
        if (getSponsorsCategorySerial() < 0) {
            return;
        }

        subtitlesAdapter = new IndexWithSubtitlesAdapter(getActivity(), "");
        mergeAdapter.addAdapter(subtitlesAdapter);
        subtitlesAdapter.setSubtitleKey(SEMANTICS.indexSubtitleKey());
    }

    protected void trackScreenView() {
        final Nav nav = getNav();
        // A screen view is recorded only when both a nav and an attached context exist.
        if (nav != null) {
            Context host = getContext();
            if (host != null) {
                // analytics
                ScreenViewUtil.trackScreenView(new IndexListScreenView(nav, new WeakReference<>(getActivity())));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume records one screen view.
        trackScreenView();
    }

    @Override
    protected SqlCursorLoader createCategoryLoader(long sessionId, long parentId, String searchValue, boolean selectAll) {
        String filter = null;
        if (shouldFilterSerial().booleanValue()) {
            // root level
            if (parentId == -1) {
                // Only the root level (parentId -1) excludes sponsors; with serial 12 the clause
                // is " AND cat.serial != 12", and with no sponsors category it becomes " AND
                // cat.serial != -1".
                filter = " AND cat.serial != " + getSponsorsCategorySerial();
            }
        }

        SqlCursorLoader loader = IndexCategory.queryCategories(getActivity(), sessionId, parentId, selectAll, filter);

        return loader;
    }

    /**
     * Loader for all items if serial filter is set
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every id other than the sponsors loader is handled by the base class.
        if (id != 1) {
            return super.onCreateLoader(id, args);
        }

        // filter by serial
        int categoryKey = getSponsorsCategorySerial();

        // Loads the items in the sponsors category, ordered by sort_order, then last name, then
        // name, ignoring case.
        return Index.queryEventTypes(getAppContext(), categoryKey, -1L, false, "sort_order", "name_last COLLATE NOCASE", "name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // sponsor listing
        if (loader.getId() == 1) {
            // The sponsors adapter is null when its section was not added; in that case the
            // sponsor rows are not shown.
            if (subtitlesAdapter != null) {
                subtitlesAdapter.swapCursor(data);
            }
        }

        // Every loader, including loader 1, is also passed on to the base class.
        super.onLoadFinished(loader, data);
    }

    @Override
    protected String getCategoryKey() {
        // The same table that getSponsorsCategorySerial queries for the sponsors serial.
        return "event_type_category";
    }
}
