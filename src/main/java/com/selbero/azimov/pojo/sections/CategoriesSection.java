/*
 * Shows the categories of the owning object as a list that can expand to show all rows.
 * createSectionView builds the layout, creates an adapter whose category type depends on the
 * object's type, and starts the loader. onCreateLoader asks the data object for its category
 * loader. onLoadFinished puts the resulting cursor into the adapter and sets the view's
 * visibility. It then posts a rebuild of the rows followed by an update notice to the listener.
 * The section stays hidden while the adapter is missing or empty.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.ShowAllLayout;

public class CategoriesSection extends DetailsSectionImpl {

    /**
     * Null until createSectionView calls setupAdapter; getStatus and onLoaderReset check for that,
     * but onLoadFinished does not.
     */
    CategoryAdapter adapter;

    public CategoriesSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    private void setupAdapter() {

        // Default for objects that are neither of type event nor event_type; for example, an event
        // object switches this to event_category.
        String type = "venue_category";
        if (dataObject.isType("event")) {
            type = "event_category";
        } else if (dataObject.isType("event_type")) {
            type = "event_type_category";
        }

        // Starts with a null cursor; rows arrive only through onLoadFinished.
        adapter = new CategoryAdapter(context, null, type);
        adapter.enableDetailsStyle();
    }

    private void updateVisibilityAndRefresh() {
        // The base createView assigns view only after createSectionView returns, so a result
        // delivered before then is kept in the adapter and shown nowhere yet.
        if (view == null) {
            return;
        }
        if (getStatus() != Status.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Posting defers the rebuild to the view's UI queue, after the visibility change;
        // notifyUpdated then tells the listener the section's content changed.
        view.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout((ShowAllLayout) view);
                // force update
                notifyUpdated();
            }
        });
    }

    @Override
    public View createSectionView(ViewGroup container) {

        final ShowAllLayout layout = new ShowAllLayout(getContext());
        layout.setViewCreator(new ShowMoreViewCreator() {
            @Override
            public View createItemView(int position, ViewGroup viewGroup) {

                // Guards against a missing or closed cursor, for example after onLoaderReset sets
                // it to null, and returns an empty placeholder view instead of a row.
                Cursor items = adapter.getCursor();
                if (items != null && !items.isClosed()) {
                    return adapter.getView(position, null, viewGroup);
                }
                return new View(Controller.getAppContext());
            }

            @Override
            public View createFooterView() {

                Context context = Controller.getAppContext();

                // The footer is a full-width divider one pixel high, drawn in the details divider
                // colour.
                View separator = new View(context);
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(ContextCompat.getColor(context, R.color.details_divider_line));
                return separator;
            }
        });
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // The adapter must exist before the loader starts, because onLoadFinished uses it without
        // a null check.
        setupAdapter();
        restartLoader();

        return layout;
    }

    @Override
    public Status getStatus() {
        Status status = Status.HIDDEN;

        // The section stays hidden until the adapter has at least one row. This includes the time
        // before createSectionView builds the adapter.
        if (adapter != null && adapter.getCount() > 0) {
            status = Status.VISIBLE;
        }
        return status;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataObject.createCategoryLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        adapter.changeCursor(cursor);

        updateVisibilityAndRefresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    private void refreshLayout(ShowAllLayout layout) {
        // Old rows are removed first so that setItems rebuilds from scratch; with a cursor of 3
        // rows, the call becomes setItems(0, 3).
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        layout.setItems(0, adapter.getCount());
    }
}
