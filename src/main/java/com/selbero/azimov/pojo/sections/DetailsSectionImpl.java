/*
 * Base class for detail-screen sections. The constructor reads one row of a section cursor: the
 * title at column 1, the display-style name at 2, JSON options at 4 and the position at 6. It also
 * works out the owning object's DetailsType and takes a unique loader ID from a static counter.
 * Subclasses build their views in createSectionView. createView then stores that view, sets its
 * visibility from getStatus and, when grouping is on, styles the title and subtitle views that
 * were registered. Data-loading sections restart their loader through the activity's support
 * LoaderManager under their own ID and get the callbacks here. Updates go out through a listener
 * that does nothing until it is replaced.
 */
package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class DetailsSectionImpl.
 */
public abstract class DetailsSectionImpl implements DetailsSection {

    /**
     * The activity.
     */
    protected final WeakReference<FragmentActivity> activityRef;

    /**
     * The context.
     */
    protected Context context;

    /**
     * The main object that owned the section (event / venue)
     */
    protected final DataObject dataObject;

    /**
     * Original navigation
     */
    protected final Nav nav;

    /**
     * Section title
     */
    protected final String title;

    /**
     * Section style
     */
    protected final DetailsDisplay.EStyle style;

    /**
     * Default options per element
     */
    protected JSONObject styleOptions = new JSONObject();

    /**
     * The no-op default lets notifyUpdated run before setUpdateListener is ever called.
     */
    protected SectionUpdateListener updateListener = new SectionUpdateListener() {
        @Override
        public void onSectionUpdated(DetailsSection section) {
            // No Op
        }
    };

    /**
     * Filled through addTitleView while createSectionView runs, then passed to
     * DetailsUtil.applyRowStyle in createView.
     */
    private List<TextView> titleViews = new ArrayList<TextView>();
    private List<TextView> subtitleViews = new ArrayList<TextView>();

    protected final Cursor cursor;

    /**
     * Read from cursor column 6 and returned by getId.
     */
    protected long position;

    /**
     * Type of collection
     */
    protected DetailsType type;

    /**
     * Associated view
     */
    protected View view;

    /**
     * Loader ID
     */
    private int loaderId;

    /**
     * Shared by all sections: each constructor takes the next value, so the first section gets 999
     * and the next 1000, and each one keeps its own loader in the activity's LoaderManager.
     */
    private static AtomicInteger idCounter = new AtomicInteger(999);

    /**
     * Instantiates a new abstract details section.
     *
     * @param cursor     the cursor
     * @param view       the view
     * @param dataObject the object that owns the section
     */
    public DetailsSectionImpl(Cursor cursor, DetailsView view, DataObject dataObject) {
        // Taken before anything else, so every section consumes an ID even if a later step throws.
        this.loaderId = idCounter.getAndIncrement();
        this.cursor = cursor;

        // Only the application context is kept strongly; the activity is held weakly so a section
        // does not keep it alive. If the activity is null, context stays null.
        Activity activity = view.getActivity();
        this.activityRef = new WeakReference<>(view.getActivity());

        if (activity != null) {
            this.context = activity.getApplicationContext();
        }

        // Pointers for details view
        this.dataObject = dataObject;
        this.nav = view.getNav();

        String sectionTitle = cursor.getString(1);
        // Null and empty titles both become "", so title and getKey never return null.
        this.title = TextUtils.isEmpty(sectionTitle) ? "" : sectionTitle;
        // The display style is looked up by the name stored in column 2, through the
        // DetailScreenComponent.
        this.style = Product.getInstance().getScreenComponent(DetailScreenComponent.class)
                .getDisplayStyle(cursor.getString(2)).getStyle();

        String options = cursor.getString(4);
        // Malformed JSON is logged and leaves the empty default, so styleOptions stays non-null
        // for subclasses calling optString or has.
        if (!TextUtils.isEmpty(options)) {
            try {
                styleOptions = new JSONObject(options);
            } catch (JSONException e) {
                Log.logMessageAndThrowable("DetailsSectionImpl", "createStyleOptions", e);
            }
        }

        position = cursor.getLong(6);
        // Runs last, after dataObject is set, since the type check depends on it.
        determineType();
    }

    protected final String getDefaultTitle() {
        return "";
    }

    /**
     * Gets the activity.
     *
     * @return the activity
     */
    protected FragmentActivity getActivity() {
        // Returns null once the activity has been collected; every caller must check.
        return activityRef.get();
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }


    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public String getName() {
        return "";
    }

    protected void notifyUpdated() {
        this.updateListener.onSectionUpdated(this);
    }

    /**
     * Restart the content loader (if required)
     */
    protected void restartLoader() {
        // Does nothing when the activity is gone; errors from the LoaderManager are logged, not
        // rethrown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                // This section is passed as the callbacks, with no arguments bundle;
                // onCreateLoader in a subclass supplies the actual loader.
                activity.getSupportLoaderManager().restartLoader(loaderId, null, this);
            } catch (Exception e) {
                Log.logTaggedMessage("DetailsSectionImpl", "Error: " + e.getMessage());
            }

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sections without their own data return no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Identify the type of the details collection
     */
    protected void determineType() {
        // The checks run in order and the first match wins, so a meeting maps to EVENT and an
        // object matching no check leaves type null.
        if (DataObjectUtil.isEvent(dataObject)) {
            type = DetailsType.EVENT;
        } else if (DataObjectUtil.isIndex(dataObject)) {
            type = DetailsType.INDEX;
        } else if (DataObjectUtil.isVenue(dataObject)) {
            type = DetailsType.VENUE;
        } else if (DataObjectUtil.isAttendee(dataObject)) {
            type = DetailsType.ATTENDEE;
        } else if (DataObjectUtil.isMeeting(dataObject)) {
            type = DetailsType.EVENT;
        }
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void reload() {
        // No Op
    }

    protected void updateVisibility() {
        // Requires view to be non-null; createView assigns it before calling this, and show checks
        // for it.
        int visibility = ViewUtil.toVisibility(getStatus() == Status.VISIBLE);
        view.setVisibility(visibility);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isCollapsed() {
        return false;
    }

    @Override
    public final long getId() {
        return position;
    }

    @Override
    public void show() {
        // A show before createView has no view to update, so it returns early.
        if (view == null) {
            return;
        }
        updateVisibility();
    }

    @Override
    public void hide() {
        // Only the loader is destroyed; the view's visibility is left unchanged.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportLoaderManager().destroyLoader(loaderId);
        }
    }

    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    @Override
    public String getKey() {
        // The title serves as the key, so two sections with the same title share a key.
        return title;
    }

    @Override
    public JSONObject getJson() {
        return styleOptions;
    }

    @Override
    public View createView(ViewGroup container) {

        // The order matters: the view is stored first, because updateVisibility reads it, and
        // grouping runs after the subclass has registered its title views.
        view = this.createSectionView(container);
        updateVisibility();

        // Grouping styles the title views registered through addTitleView during createSectionView.
        if (shouldApplyGrouping()) {
            DetailsUtil.applyRowStyle(view, titleViews, subtitleViews);
        }

        return view;
    }

    protected abstract View createSectionView(ViewGroup container);

    protected final boolean isType(DetailsType type) {
        return this.type == type;
    }

    protected final void addTitleView(TextView view) {
        // Only takes effect when called from createSectionView, before createView applies
        // grouping.
        titleViews.add(view);
    }

    @Override
    public void setUpdateListener(SectionUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    protected void trackEvent(AnalyticEvent event) {
        Product.getInstance().getAnalyticsManager().trackEvent(event);
    }

    protected boolean shouldApplyGrouping() {
        // Subclasses can return false to skip row styling.
        return true;
    }
}
