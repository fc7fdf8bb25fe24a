/*
 * Shows a list of multi-event entries that come from an API response stored in a local cache, with
 * a status area for loading, login, failure, empty and location-wait states. setupContent builds
 * the click listener, lets the subclass fill a MergeAdapter, and then consults the cache. Offline
 * with no cached record sets FAILED; otherwise cached rows are shown, and when online an expired
 * record triggers a fetch. A successful fetch passes the result to onRequestSuccess, records a
 * refresh interval for the URL and redisplays cached data on the UI thread; a failure turns
 * LOADING into FAILED. The loader callbacks use an empty cursor loader and do nothing.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.MultiEventCategory;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.multievent.MultiEventPidSelectedListener;
import com.selbero.azimov.multievent.OnPidSelectedListener;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Load and display a list of multi-events
 */
public abstract class AbsMultiEventPicker_F extends AzimovList_F {
    /**
     * Multi-event picker states
     */
    public enum State {
        LOADING,
        AUTH_REQUIRED,
        FAILED,
        EMPTY,
        LOC_WAIT,
        /**
         * No case in updateStatusIndicator handles this value, so it falls to the default branch
         * and leaves the views unchanged.
         */
        Page,
        SUCCESS
    }

    protected TextView emptyText;
    protected Button extraButton;
    protected View emptyLayout;
    /**
     * Starts as LOADING; updateStatusIndicator maps the current value onto the status views.
     */
    protected State state = State.LOADING;
    /**
     * Created in onAttach and called with the Pid tag of a tapped row.
     */
    protected OnPidSelectedListener pidListener;
    /**
     * setupContent builds this before loadAdapter, so it is non-null by the time addItems runs.
     */
    protected View.OnClickListener itemClickListener;

    @Override
    protected void setupContent() {
        // Load the pid selected listener
        initItemClickListener();

        // Load the cursor adapter
        loadAdapter(getActivity());

        // Load the saved data
        checkCacheAndLoad(createApiRequest());
    }

    @Override
    protected void onViewReady() {
        // Refreshes the status area once the view exists, because state may have changed while
        // setupContent ran.
        super.onViewReady();

        // Update indicator
        updateStatusIndicator();
    }

    /**
     * Check for cached data then update
     */
    protected void checkCacheAndLoad(ApiRequest request) {
        Context context = Controller.getAppContext();

        // A null request means there is nothing to fetch, so whatever is cached is shown.
        if (request == null) {
            showCachedData(context);
            return;
        }

        String uri = request.getUrl();
        if (!NetworkUtil.isOnline()) {
            // Offline, a URL with no cache record gets FAILED; a cached record is shown without
            // any fetch.
            boolean isOffline = !CacheRecordTable.getInstance(context).exists(uri);

            if (isOffline) {
                state = State.FAILED;
                updateStatusIndicator();
            } else {
                // Show any cached data
                showCachedData(context);
            }
        }
        // Update list from cache & fetch new data
        else {
            // Update if cached data exists
            if (CacheRecordTable.getInstance(context).exists(uri)) {
                // Online, cached rows are shown first when present.
                showCachedData(context);
            }

            // fetch new data if SHOULD update
            if (CacheRecordTable.getInstance(context).isExpired(uri)) {
                // A fetch happens only when the record is expired, so a fresh cache avoids a
                // network call.
                fetchRequest(request);
            }
        }
    }

    /**
     * Get the API request for the multi-event data.
     */
    protected ApiRequest createApiRequest() {
        // The default request asks for featured categories for the current app code; subclasses
        // may return another request, or null for cache only.
        return XomoAPI.getFeaturedCategoryRequest(Model.getAppCode(Controller.getAppContext()));
    }

    /**
     * Init the on click listener.
     */
    protected void initItemClickListener() {
        // Clicks are ignored when no listener is set or the tag is null. A non-null tag must be a
        // Pid, otherwise the cast throws.
        itemClickListener = view -> {
            if (pidListener != null) {
                Pid pid = (Pid) view.getTag();

                if (pid != null) {
                    pidListener.onPidSelected(pid);
                }
            }
        };
    }

    /**
     * Update the status indicator
     */
    protected void updateStatusIndicator() {

        // Prevents an Exception
        if (!isAdded()) {
            // Without a host, getString and the views cannot be used.
            return;
        }

        // An IllegalStateException from inside the switch is logged at info level instead of
        // propagating.
        try {
            switch (state) {
                case LOADING:
                    emptyLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the button's layout space in every state
                    // except AUTH_REQUIRED.
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.loading) + "...");
                    break;
                // Authentication required
                case AUTH_REQUIRED:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.VISIBLE);
                    extraButton.setText(getString(R.string.login).toUpperCase());
                    // Each time AUTH_REQUIRED is shown, the listener is replaced with one that
                    // opens the attendee authentication activity.
                    extraButton.setOnClickListener(
                            view -> {
                                startActivity(new Intent(getActivity(),
                                        AttendeeAuthentication_Activity.class));
                            });
                    emptyText.setText(getString(
                            R.string.multievent_picker_authentication_required));
                    break;
                // Failed to load list
                case FAILED:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_update_error_msg));
                    break;
                // No data found to show
                case EMPTY:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_empty_msg));
                    break;
                case LOC_WAIT:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(
                            getString(
                                    R.string.multievent_picker_location_wait));
                    break;
                case SUCCESS:
                    // Success hides the whole status area so only the list shows.
                    emptyLayout.setVisibility(View.GONE);
                    extraButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;

            }
        } catch (IllegalStateException e) {
            Log.info(AbsMultiEventPicker_F.class.getCanonicalName(),
                    "updateStatusIndicator", e);
        }
    }

    // Overriden Fragment methods

    /**
     * Set the pid selected listener.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Built from getActivity() on every attach; the context argument itself is not used.
        this.pidListener = new MultiEventPidSelectedListener(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multieventpicker, container, false);

        // updateStatusIndicator uses these three views, so the multieventpicker layout must
        // contain them.
        extraButton = (Button) v.findViewById(R.id.extra_button);
        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyText = (TextView) v.findViewById(R.id.empty_text);

        return v;
    }

    /**
     * Fetch the API request, and load update cache.
     */
    protected void fetchRequest(ApiRequest request) {
        // Dont update if request is null
        if (request == null) {
            return;
        }

        // Only the first boolean decides the branch, and time is handed to onRequestSuccess. All
        // UI work below is routed through runOnUiThread.
        request.setListener(
                (OnStringListener) (success, time, isSuccess) -> {
                    // Success
                    if (success) {
                        // The cache and its interval are updated even when the fragment has gone;
                        // only the redisplay depends on being attached. The interval is the
                        // configured minutes times 60, so 30 becomes 1800.
                        Context context = Controller.getAppContext();

                        // Without an app context neither the cache nor the list can be updated.
                        if (context == null) {
                            return;
                        }

                        // Update the cache store
                        onRequestSuccess(context, time);

                        // Add cache record
                        CacheRecordTable.getInstance(context).setInterval(
                                request.getUrl(),
                                CONFIG.multiEventCatalogRefreshIntervalMinutes() * 60);

                        // Should not run on UI thread if detached
                        if (isDetached()) {
                            // Once detached, the UI refresh is skipped, but the cache stays
                            // updated.
                            return;
                        }

                        final Activity uiThread = getActivity();

                        // getActivity() can be null after the fragment leaves its activity, even
                        // when isDetached() is false.
                        if (uiThread == null) {
                            return;
                        }

                        uiThread.runOnUiThread(
                                () -> showCachedData(uiThread.getApplicationContext()));
                    }
                    // failed
                    else {
                        // Should not run on UI thread if detached
                        if (isDetached()) {
                            return;
                        }

                        final Activity uiThread = getActivity();

                        if (uiThread == null) {
                            return;
                        }

                        uiThread.runOnUiThread(() -> {
                            // Failure changes only LOADING to FAILED, so rows already shown from
                            // the cache stay as they are.
                            if (state == State.LOADING) {
                                state = State.FAILED;
                                updateStatusIndicator();
                            }
                        });
                    }
                });

        // Runs after the listener is set, so the result is never missed.
        request.execute();
    }

    /**
     * Load the adapter items for the list.
     */
    protected void loadAdapter(Context context) {
        // A new MergeAdapter is filled by addItems on every call before being handed to
        // setListAdapter.
        MergeAdapter adapter = new MergeAdapter();

        // Subclasses add their sections, and may use itemClickListener, before the adapter reaches
        // the list.
        addItems(context, adapter);

        setListAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Satisfies the loader machinery with an empty cursor; the rows arrive through the cache
        // instead.
        return SqlCursorLoader.createEmpty(Controller.getAppContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Show cached data to the user.
     */
    public abstract void showCachedData(Context context);

    /**
     * Add items to the adapter.
     */
    public abstract void addItems(Context context, MergeAdapter adapter);

    /**
     * Inform success
     */
    public abstract void onRequestSuccess(Context context, String time);

    // A simple view binder

    protected static class CategoryCursorAdapter extends ResourceCursorAdapter {
        /**
         * Shared by every row; it receives the MultiEventCategory that bindView stores as the tag.
         */
        private View.OnClickListener clickListener;
        /**
         * Null unless the second constructor is used, in which case no row gets a header.
         */
        private String headerTitle;

        public CategoryCursorAdapter(Context context,
                                     int layout,
                                     Cursor cursor,
                                     View.OnClickListener itemListener) {
            // autoRequery is true.
            super(context, layout, cursor, true);
            this.clickListener = itemListener;
        }

        public CategoryCursorAdapter(Context context,
                                     int layout,
                                     String headerTitle,
                                     Cursor cursor,
                                     View.OnClickListener itemListener) {
            // Chains to the first constructor and then records the title used for the first row's
            // header.
            this(context, layout, cursor, itemListener);
            this.headerTitle = headerTitle;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each bind builds one MultiEventCategory from the cursor's current row.
            MultiEventCategory category = new MultiEventCategory(cursor);

            // Assign tag
            view.setTag(category);
            view.setOnClickListener(clickListener);

            ImageView thumbView = (ImageView) view.findViewById(R.id.thumbnail);
            thumbView.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(
                    thumbView, category.getThumbImage());
            populateImageView.setPlaceholder(
                    ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.GENERIC));
            populateImageView.load();

            ((TextView) view.findViewById(R.id.title)).setText(category.toString());

            // Add section header to view
            LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);

            if (headerLayout != null) {
                // Rows are recycled, so the header container is cleared on every bind.
                headerLayout.removeAllViews();

                // Only the row at cursor position 0 gets the section header, and only when a title
                // was given; the others hide the container.
                if (cursor.getPosition() == 0 && !TextUtils.isEmpty(headerTitle)) {
                    ViewUtil.MakeSectionHeaderItem header =
                            ViewUtil.MakeSectionHeaderItem.of(context, headerTitle);

                    header.setTitle("multievent_");

                    headerLayout.addView(header.build(),
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
