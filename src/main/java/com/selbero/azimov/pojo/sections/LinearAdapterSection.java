package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * A {@link com.selbero.azimov.interfaces.DetailsSection} that will use a {@link com.selbero.azimov.adapter.RowAdapter}
 * to build {@link android.view.View}s and insert them into a {@link LinearLayout}.
 *
 */
public abstract class LinearAdapterSection extends DetailsSectionImpl {

    /**
     * The {@link com.selbero.azimov.adapter.RowAdapter} to take care of populating the rows of the
     * {@link LinearLayout}
     *
     */
    protected RowAdapter adapter;

    /**
     * The {@link LinearLayout} to own the contents of this {@link com.selbero.azimov.interfaces.DetailsSection}
     *
     */
    private LinearLayout container;

    /**
     * Constructor
     *
     * @param categoryCursor The {@link android.database.Cursor} of the section
     * @param dv The details view hosting the section
     * @param dataObject The {@link com.selbero.azimov.model.DataObject}
     */
    public LinearAdapterSection(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
    }

    /**
     * Populate the particular rows for this {@link com.selbero.azimov.pojo.sections.LinearAdapterSection}
     * through the attached {@link com.selbero.azimov.adapter.RowAdapter} implementation.
     *
     */
    @SuppressWarnings("deprecation")
    protected void populateRows() {
        // Rows are cleared first so repeated refreshes do not stack duplicate rows. A null adapter
        // leaves the container empty. The container must already exist; refresh checks this and
        // createSectionView sets it before calling.
        container.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // No view is passed for reuse, so the adapter builds every row view fresh on each
            // populate.
            View v = adapter.getView(i, null, container);
            container.addView(v);
        }
    }

    /**
     * Handle a refresh of the view
     *
     */
    protected void refresh() {
        // Before createSectionView has run there are no views to fill, but listeners are still notified
        // through notifyUpdated.
        if (null != container) {
            populateRows();
            this.updateListener.onSectionUpdated(this);
        }
        notifyUpdated();
    }

    @Override
    protected boolean shouldApplyGrouping() {
        return true;
    }

    @Override
    protected View createSectionView(ViewGroup parent) {

        // get the hosting activity
        Context activity = this.activityRef.get();
        if (null == activity) {
            activity = Controller.getAppContext();
        }

        // ------------ SETUP --------------//
        ViewGroup.LayoutParams LL
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // setup the container
        container = new LinearLayout(activity);
        // Full width, height wrapping the stacked rows.
        container.setLayoutParams(LL);
        container.setOrientation(LinearLayout.VERTICAL);

        // create the view adapter
        adapter = this.createAdapter();
        // The adapter must exist before the first populate and before the loader restarts, so
        // onLoadFinished has an adapter to hand the cursor to.
        populateRows();

        // restart the loader
        restartLoader();

        return container;
    }

    /**
     * Create a {@link View} that, when not null, keeps {@link LinearAdapterSection#getStatus()} at
     * {@link com.selbero.azimov.interfaces.DetailsSection.Status#VISIBLE} even if the {@link RowAdapter}
     * provided by {@link #createAdapter()} has no rows
     *
     * @return A {@link android.view.View} or null
     */
    protected View createEmptyView() {
        // Only its nullness is used here, and getStatus calls it on every status check, so
        // overrides should be cheap to call repeatedly.
        return null;
    }

    /**
     * Get an {@link com.selbero.azimov.adapter.RowAdapter} that will populate the linear view
     *
     * @return A {@link com.selbero.azimov.adapter.RowAdapter}
     */
    protected abstract RowAdapter createAdapter();

    @Override
    public Status getStatus() {

        // HIDDEN until createSectionView has made the adapter; after that VISIBLE with at least one row
        // or with a non-null empty view.
        Status status = Status.HIDDEN;
        if (adapter != null && (adapter.getCount() > 0 || createEmptyView() != null)) {
            status = Status.VISIBLE;
        }

        return status;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Until the view exists the adapter is null, so a cursor delivered earlier only reaches
        // the superclass.
        super.onLoadFinished(loader, cursor);

        // update underlying record set
        if (adapter != null) {

            adapter.changeCursor(cursor);

            // update visibility status
            updateVisibility();

            // refresh
            refresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (null != adapter) {
            // The loader is releasing its data, so the adapter lets go of its cursor.
            adapter.changeCursor(null);
        }
    }

}
