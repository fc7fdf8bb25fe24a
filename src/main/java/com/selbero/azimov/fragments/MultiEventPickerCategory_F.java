/*
 * Base picker for a single category. It reads the category id and sort column from the fragment
 * arguments, adds one adapter titled with the category name, and fills it from the cache when
 * showCachedData runs. The date and distance subclasses replace addItems and showCachedData but
 * reuse the id and sort order read here. onRequestSuccess is empty, so this picker shows only
 * cached data.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.util.DatabaseUtil;

public class MultiEventPickerCategory_F extends AbsMultiEventPicker_F {

    /**
     * The id stays -1 and the sort order stays at its default when the matching argument is
     * missing.
     */
    protected int categoryId = -1;
    protected String sortOrder = "";

    protected PidCursorAdapter categoryAdapter;


    /**
     * Creates the cursor adapter for the category list.
     */
    @Override
    public void addItems(Context appContext,
                         MergeAdapter adapter) {

        // The title comes from categoryId as it is when this runs, which is -1 if the arguments
        // have not been read yet.
        String catName = CachePidCategoryTable.getInstance(appContext).getCategoryTitle(this.categoryId);
        this.categoryAdapter = new PidCursorAdapter(
                appContext,
                R.layout.row_2lines,
                catName,
                null, itemClickListener);

        adapter.addAdapter(this.categoryAdapter);
    }


    @Override
    protected void initItemClickListener() {

        super.initItemClickListener();

        // Arguments must have been set on the fragment, because containsKey is called on the
        // returned Bundle without a null check.
        Bundle extras = getArguments();

        if (extras.containsKey("EXTRA_CATEGORY")) {
            this.categoryId = extras.getInt("EXTRA_CATEGORY");
        }

        if (extras.containsKey("EXTRA_SORT")) {
            // EXTRA_SORT must hold a CachePidTable.SORT, and only its column name is kept to pass
            // to the queries.
            this.sortOrder = ((CachePidTable.SORT) extras.getSerializable("EXTRA_SORT")).getColomnName();
        }

    }

    @Override
    public void onDestroyView() {

        // close the old cursor
        super.onDestroyView();

        if (this.categoryAdapter != null) {
            DatabaseUtil.closeQuietly(this.categoryAdapter.getCursor());
        }
    }

    @Override
    public void onRequestSuccess(Context appContext, String jsonString) {
        // not used
    }


    @Override
    public void showCachedData(Context appContext) {
        if (isDetached()) {
            return;
        }

        Cursor categoryEvents = CachePidTable.getInstance(appContext).queryByCategory(
                this.categoryId,
                this.sortOrder);

        this.categoryAdapter.swapCursor(categoryEvents);

        // getCount is called directly, so queryByCategory is relied on to return a cursor and not
        // null.
        if (categoryEvents.getCount() <= 0) {
            this.state = State.EMPTY;
            updateStatusIndicator();
        } else {
            this.state = State.SUCCESS;
            updateStatusIndicator();
        }
    }
}
