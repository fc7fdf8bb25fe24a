/*
 * Builds the top-level picker as one merge adapter: a banner area, a featured section, a category
 * list, and, optionally, an all-events part shown either as one button row or as inline lists.
 * addItems sets out these parts with empty adapters, and showCachedData then fills them from the
 * local cache tables and sets EMPTY or SUCCESS. Banners are first drawn from a cached JSON
 * response keyed by a hash of the banners URL. When the device is online and that cache record has
 * expired, the banners are fetched again on a background thread, saved, and redrawn on the UI
 * thread. Category taps go to the listener created in onAttach.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.MultiEventPickerCategory_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Cache;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.MultiEventBanner;
import com.selbero.azimov.model.MultiEventCatalogUtil;
import com.selbero.azimov.model.MultiEventCategory;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.multievent.MultiEventCategorySelectedListener;
import com.selbero.azimov.multievent.OnCategorySelectedListener;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AdGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiEventPickerMain_F extends AbsMultiEventPicker_F {

    /**
     * Created in onAttach, so category clicks before attachment are dropped by the null check in
     * the click listener.
     */
    protected OnCategorySelectedListener categoryListener;
    /**
     * allEventsAdapter is created only in the inline variant, and previousEventsAdapter also needs
     * the previous-section config flag; both may stay null.
     */
    protected CursorAdapter allEventsAdapter;
    protected CursorAdapter previousEventsAdapter;
    protected CursorAdapter categoryAdapter;
    protected CursorAdapter featuredAdapter;

    /**
     * This row is only inflated in the button variant, and showCachedData touches it only in that
     * same variant.
     */
    private View allEventsRow;

    protected View.OnClickListener categoryClickListener;

    /**
     * Reads settings.animation_sec from the banner JSON and returns it in milliseconds, so 3
     * becomes 3000. Empty input returns 0, and malformed JSON or a missing key is logged and
     * leaves the result at 0.
     */
    final long parseAnimationDuration(String result) {

        if (TextUtils.isEmpty(result)) {
            return 0L;
        }

        int interval = 0;

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject settings = jsonObject.getJSONObject("settings");
            interval = settings.getInt("animation_sec");

        } catch (JSONException e) {
            Log.verboseFor(this, "getBannerDuration", e);
        }

        // The 1000L literal makes the multiplication happen in long, so a large seconds value
        // cannot overflow int.
        return interval * 1000L;
    }

    /**
     * Works the same way as parseAnimationDuration but reads settings.duration_sec; for example, 5
     * becomes 5000 milliseconds.
     */
    final long parseBannerInterval(String result) {
        if (TextUtils.isEmpty(result)) {
            return 0L;
        }

        int interval = 0;

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject settings = jsonObject.getJSONObject("settings");
            interval = settings.getInt("duration_sec");

        } catch (JSONException e) {
            Log.verboseFor(this, "getBannerInterval", e);
        }

        return interval * 1000L;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.categoryListener = new MultiEventCategorySelectedListener(activity);
    }

    @Override
    public void onDestroyView() {

        // close the old cursor
        super.onDestroyView();

        // Any of these adapters can be null depending on the config flags, so each one is checked
        // before its current cursor is closed.
        if (this.allEventsAdapter != null) {
            DatabaseUtil.closeQuietly(this.allEventsAdapter.getCursor());
        }

        if (this.previousEventsAdapter != null) {
            DatabaseUtil.closeQuietly(this.previousEventsAdapter.getCursor());
        }

        if (this.categoryAdapter != null) {
            DatabaseUtil.closeQuietly(this.categoryAdapter.getCursor());
        }

        if (this.featuredAdapter != null) {
            DatabaseUtil.closeQuietly(this.featuredAdapter.getCursor());
        }
    }

    protected void addBannerSection(Context context,
                                    MergeAdapter adapter) {

        // get the banner
        RelativeLayout layout = new RelativeLayout(getActivity());
        // The empty container is added first, so both the cached draw below and a later server
        // reload fill the same view in place.
        adapter.addView(layout);

        String url = XomoAPI.getBannersUrl(context, Model.getAppCode(context));
        // The key is the SHA-256 hex of the URL, which is the same key loadBannersFromServer saves
        // under.
        String result = Cache.getString(
                context,
                MathUtil.sha256Hex(url),
                false);

        // When nothing is cached, the list is empty and showBannerGallery leaves the area blank.
        ArrayList<IBanner> banners = parseBanners(context, result);

        long interval = parseBannerInterval(result);
        long animationDuration = parseAnimationDuration(result);
        showBannerGallery(context, layout, banners, interval, animationDuration);

        if (NetworkUtil.isOnline()) {

            CacheRecordTable table = CacheRecordTable.getInstance(context);
            // A refresh happens only when the device is online and the cache record for this URL
            // has expired; otherwise the cached banners stay.
            boolean shouldFreshen = table.isExpired(url);

            if (shouldFreshen) {
                loadBannersFromServer(context, layout);
            }
        }
    }

    @Override
    public void addItems(Context appContext,
                         MergeAdapter adapter) {

        // banner section
        addBannerSection(appContext, adapter);

        // Category rows carry their MultiEventCategory as the view tag; a row with no tag, or a
        // click with no listener, is ignored.
        this.categoryClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MultiEventPickerMain_F.this.categoryListener != null) {
                    MultiEventCategory category = (MultiEventCategory) v.getTag();
                    if (category != null) {
                        MultiEventPickerMain_F.this.categoryListener.onCategorySelected(
                                category.getId());
                    }
                }
            }
        };

        // use the featured name in multievent catalog.
        this.featuredAdapter = createCategoryAdapter(appContext, R.string.multievent_catalog_header_featured, itemClickListener);
        // Added before the category adapter, so featured events appear above the category list.
        adapter.addAdapter(this.featuredAdapter);

        // Categories use one-line rows and the category click listener, not the event item
        // listener.
        this.categoryAdapter = new CategoryCursorAdapter(
                appContext,
                R.layout.row_1line,
                getString(R.string.multievent_catalog_header_categories),
                null,
                this.categoryClickListener);

        adapter.addAdapter(this.categoryAdapter);

        // The two flags pick one of three layouts: no all-events part, a single button row, or
        // inline event lists.
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
            if (getResources().getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {

                LayoutInflater inflater = LayoutInflater.from(appContext);

                this.allEventsRow = inflater.inflate(R.layout.row_1line, null);

                TextView title = (TextView) this.allEventsRow.findViewById(R.id.title);
                title.setText(R.string.multievent_picker_main_view_all_events_button_text);

                LinearLayout headerLayout = (LinearLayout) this.allEventsRow.findViewById(R.id.header_layout);

                ViewUtil.MakeSectionHeaderItem sectionTitle = ViewUtil.MakeSectionHeaderItem.of(appContext,
                        getString(R.string.multievent_picker_main_view_all_events_header));
                sectionTitle.setTitle("multievent_");

                headerLayout.addView(sectionTitle.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // custom icon, loaded from an image path on the server
                ImageView image = (ImageView) this.allEventsRow.findViewById(R.id.thumbnail);
                image.setVisibility(View.VISIBLE);
                Drawable placeholder = Reflect.getDrawable(appContext, R.drawable.placeholder_generic);

                // The icon URL is built from the server_root string resource, and the placeholder
                // is shown until the image loads.
                ImageUtil.PopulateImageView creator = ImageUtil.PopulateImageView.create(
                        image,
                        getString(R.string.server_root) + "/images/icon_all_small.png");
                creator.setPlaceholder(placeholder);
                creator.load();

                adapter.addView(allEventsRow);

                // The row starts hidden, and showCachedData makes it visible only when there is at
                // least one event.
                allEventsRow.setVisibility(View.GONE);

                allEventsRow.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                Bundle params = new Bundle();
                                // Passes -1 as the category id, with the sort names in the order
                                // date, distance, name.
                                params.putInt("EXTRA_CATEGORY", -1);
                                params.putStringArray("KEY_ARRAY_NAMES",
                                        new String[]{
                                                CachePidTable.SORT.DATE.getDisplayName(),
                                                CachePidTable.SORT.DISTANCE.getDisplayName(),
                                                CachePidTable.SORT.NAME.getDisplayName()
                                        });

                                Intent intent = new Intent(getActivity(), MultiEventPickerCategory_Activity.class);
                                intent.putExtras(params);
                                startActivity(intent);
                            }
                        });

            } else { // fall back to just listing the events inline.

                this.allEventsAdapter = createCategoryAdapter(appContext, R.string.multievent_picker_main_view_all_events_header, itemClickListener);
                adapter.addAdapter(allEventsAdapter);

                // only show previous events if the CONFIG says so
                if (CONFIG.multieventMainShowPreviousSection()) {
                    // This section is created only when the CONFIG flag is set, so later code must
                    // allow previousEventsAdapter to be null.
                    this.previousEventsAdapter = createCategoryAdapter(appContext, R.string.multievent_picker_main_view_previous_events_header, itemClickListener);
                    adapter.addAdapter(previousEventsAdapter);
                }

            }
        }
    }

    /**
     * Each entry in the banners array must have img_url and action_link. A JSONException stops the
     * loop but keeps what was parsed, so if the third entry lacks action_link, the first two are
     * returned.
     */
    private ArrayList<IBanner> parseBanners(Context context, String result) {

        ArrayList<IBanner> banners = new ArrayList<>();

        if (TextUtils.isEmpty(result)) {
            return banners;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray bannerArray = jsonObject.getJSONArray("banners");
            for (int i = 0; i < bannerArray.length(); ++i) {
                String img = bannerArray.getJSONObject(i).getString("img_url");
                String url = bannerArray.getJSONObject(i).getString("action_link");
                MultiEventBanner banner = new MultiEventBanner(img, url);
                banners.add(banner);
            }
        } catch (JSONException e) {
            Log.verboseFor(this, "parseBanners", e);
        }

        return banners;
    }

    /**
     * Creates a two-line event adapter with the given header title; subclasses may override.
     */
    protected CursorAdapter createCategoryAdapter(
            Context appContext,
            int titleResourceId,
            View.OnClickListener clickListener) {
        // The adapter starts with no cursor, and showCachedData supplies one through changeCursor.
        return new PidCursorAdapter(
                appContext,
                R.layout.row_2lines,
                getString(titleResourceId),
                null, clickListener);
    }

    @Override
    public void showCachedData(Context appContext) {

        // isAdded is checked as well because getResources is called below, and that needs an
        // attached fragment.
        if (isDetached() || !isAdded()) {
            return;
        }

        // refresh the views from the cached data
        Cursor allEvents = CachePidTable.getInstance(appContext).queryByFeatured(appContext, 0);
        Cursor features = CachePidTable.getInstance(appContext).queryByFeatured(appContext, 1);
        Cursor categories = CachePidCategoryTable.getInstance(appContext).queryAll();

        Cursor previousEvents = null;

        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {

            if (getResources().getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {
                // In the button variant, the all-events cursor only decides whether the row is
                // visible, and it is closed right after.
                if (allEvents.getCount() <= 0) {
                    this.allEventsRow.setVisibility(View.GONE);
                } else {
                    this.allEventsRow.setVisibility(View.VISIBLE);
                }

                DatabaseUtil.closeQuietly(allEvents);

            } else {
                // changeCursor closes the cursor it replaces, so earlier cursors from repeated
                // refreshes are released here.
                this.allEventsAdapter.changeCursor(allEvents);

                if (this.previousEventsAdapter != null) {
                    // Runs only when addItems created the previous section.
                    previousEvents = CachePidTable.getInstance(appContext).queryUpcomingPids();
                    this.previousEventsAdapter.changeCursor(previousEvents);
                }
            }
        }

        this.featuredAdapter.changeCursor(features);
        this.categoryAdapter.changeCursor(categories);

        // EMPTY requires every section to be empty, and a null previousEvents counts as empty. For
        // example, 0 featured, 0 categories and 2 events gives SUCCESS.
        if (features.getCount() <= 0 &&
                categories.getCount() <= 0 &&
                allEvents.getCount() <= 0 &&
                (previousEvents == null || previousEvents.getCount() <= 0)) {
            this.state = State.EMPTY;
            updateStatusIndicator();
        } else {
            this.state = State.SUCCESS;
            updateStatusIndicator();
        }

        // With show_all off, no adapter took the all-events cursor, so it is closed here after its
        // count was read above.
        if (!getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
            DatabaseUtil.closeQuietly(allEvents);
        }
    }

    @Override
    public void onRequestSuccess(Context appContext, String jsonString) {

        // The same response refreshes both the category cache and the event feed cache, and
        // showCachedData reads from these.
        MultiEventCatalogUtil.refreshCategoryListCache(
                appContext,
                jsonString);

        MultiEventCatalogUtil.cacheFeed(appContext, jsonString);
    }


    private void loadBannersFromServer(final Context context, final RelativeLayout layout) {
        String url = XomoAPI.getBannersUrl(context, Model.getAppCode(context));

        // StringRequest runs as a Runnable on a new thread, and view work in its callbacks is
        // posted with runOnUiThread.
        Thread externalThread = new Thread(new StringRequest(url, new StringRequest.OnStringRequestListener() {
            @Override
            public void onSuccess(final String result, String requestUrl) {
                // Saved under the hash of requestUrl, matching the lookup in addBannerSection. The
                // interval is converted from minutes to seconds, so 30 minutes becomes 1800.
                Cache.saveString(context, result, MathUtil.sha256Hex(requestUrl), false);

                CacheRecordTable table = CacheRecordTable.getInstance(context);
                table.setInterval(requestUrl, CONFIG.multiEventBannerRefreshIntervalMinutes() * 60);
                // The cache is written even when the fragment has gone; only the redraw is skipped
                // when it is detached or has no activity.
                if (!isDetached()) {
                    Activity safeActivity = getActivity();
                    if (safeActivity == null) {
                        return;
                    }

                    // Parsing happens on the request thread, and only the gallery update runs on
                    // the UI thread.
                    final ArrayList<IBanner> banners = parseBanners(safeActivity, result);
                    safeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBannerGallery(
                                    context, layout, banners,
                                    parseBannerInterval(result),
                                    parseAnimationDuration(result));
                        }
                    });
                }
            }

            @Override
            public void onError(String result) {
                // The error path posts an empty task, so any banners already drawn from the cache
                // stay on screen.
                if (!isDetached()) {
                    Activity safeActivity = getActivity();
                    if (safeActivity == null) {
                        return;
                    }
                    safeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // nothing to do
                        }
                    });
                }
            }
        }));

        externalThread.start();
    }

    final void showBannerGallery(Context context,
                                 RelativeLayout layout,
                                 ArrayList<IBanner> banners,
                                 long interval,
                                 long animationDuration) {
        //reset this layout (refreshing)
        layout.removeAllViews();

        // All views are removed before this check, so a refresh replaces the old gallery, and an
        // empty list leaves the area blank.
        if (banners.size() <= 0) {
            return;
        }

        AdGallery gallery = new AdGallery(this, banners, interval, animationDuration);
        RelativeLayout.LayoutParams layoutParams = null;
        //deal with landscape mode
        if (Util.isLandscape()) {
            // In landscape the gallery takes a fraction of the screen size; for example, 1920x1080
            // gives 1280 by 432.
            Pair<Integer, Integer> window = Util.getScreenSize(getAppContext());
            int screenWidth = (int) (window.first / 1.5);
            int screenHeight = (int) (window.second / 2.5);
            layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Centered both horizontally and vertically in the container, whichever size was chosen.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        layout.addView(gallery, layoutParams);
    }
}
