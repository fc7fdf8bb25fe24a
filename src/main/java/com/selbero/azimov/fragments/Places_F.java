/*
 * Shows a map region with its venues under a top bar header that names the region. onZoomChanged
 * takes the current tiles URL as the region id, updates the header, opens the region and restarts
 * venue loader 1. That loader's cursor is built from the zoom and, when configured, the visible
 * bounds, and it goes to processVenueCursor. A tile download listener, added in onResume and
 * removed in onPause, writes download and unzip percentages for the current region into the
 * header. A bus refresh event for the current region runs the same reload.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.TopBarUtil;
import com.selbero.azimov.util.Util;

/**
 * Map fragment for the Map
 *
 */
public class Places_F extends MapExtended_F implements LoaderManager.LoaderCallbacks<Cursor>, VenueFilter_F.VenueFilterSubscriber {


    /**
     * Map refresh event
     */
    public static class OnMapRefresh {
        /**
         * Compared with MapRegion.getCurrentTilesUrl in onMapRefresh; a null region is ignored
         * there.
         */
        public String region;

        public OnMapRefresh(String region) {
            this.region = region;
        }
    }

    /**
     * Header title
     */
    private TextView headerTitle;

    // state
    private Bundle savedState;

    /**
     * Opens the region on the map
     */
    private void openRegion(String region) {
        // Each open passes MapRegion's current serial, the same value that getMapKey returns and
        // the venue loader uses.
        final long serial = MapRegion.getMapRegionSerial();
        openMapRegion(region, serial);
    }

    /**
     * Restart the venue loader
     */
    private void restartVenueLoader() {
        // Id 1 is the only id onCreateLoader builds and onLoadFinished processes. Restarting
        // replaces any earlier load, so the query uses the current zoom and bounds.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    protected long getMapKey() {
        return MapRegion.getMapRegionSerial();
    }

    /**
     * Tile download listener
     */
    protected MapTileDownloader.MapOverlayDownloadListener tileDownloadListener = new MapTileDownloader.MapOverlayDownloadListener() {
        // Both counters only grow until no downloads remain, when they are reset. The header
        // changes only for a value above the highest one seen since, so repeated or lower
        // reports are skipped.
        int lastProgress = 0;
        int lastComplete = 0;

        @Override
        public void onOverlayProgress(String region, final int progress) {
            // Progress for any region other than currentRegionId is ignored. Example: reports of
            // 10, 10, 5 and 30 update the header twice, with 10% and then 30%, each posted through
            // runOnFragmentThread.
            if (currentRegionId != null && currentRegionId.equals(region)) {
                // update progress
                if (progress > lastProgress) {
                    lastProgress = progress;

                    Util.runOnFragmentThread(Places_F.this, new Runnable() {
                        @Override
                        public void run() {
                            showHeaderStep(SEMANTICS.mapDownloadText() + " (" + progress + "%)");
                        }
                    });
                }
            }
        }

        @Override
        public void onUnzipProgress(String region, final int progress) {
            // Unzip progress keeps its own mark, lastComplete, and shows the install text instead
            // of the download text.
            if (currentRegionId != null && currentRegionId.equals(region)) {
                // update progress
                if (progress > lastComplete) {
                    lastComplete = progress;

                    Util.runOnFragmentThread(Places_F.this, new Runnable() {
                        @Override
                        public void run() {
                            showHeaderStep(SEMANTICS.mapInstallText() + " (" + progress + "%)");
                        }
                    });
                }
            }
        }

        @Override
        public void onOverallProgress(final int ongoing, final int remaining) {
            // When nothing is ongoing or remaining, both marks return to 0, so the next download's
            // first nonzero percentage is shown again.
            if (ongoing + remaining == 0) {
                lastProgress = 0;
                lastComplete = 0;
            }
            Util.runOnFragmentThread(Places_F.this, new Runnable() {
                @Override
                public void run() {
                    // A zero total rebuilds the header through updateHeaderTitle; otherwise a
                    // generic download step with no percentage is shown.
                    if (ongoing + remaining == 0) {
                        // reset header
                        updateHeaderTitle(null);
                    } else {
                        showHeaderStep(SEMANTICS.mapDownloadText() + "...");
                    }
                }
            });
        }
    };

    /**
     * Shows "<region> – <step>" in the header. A region with no name leaves the header
     * unchanged.
     */
    private void showHeaderStep(String step) {
        final String title = getRegionName();
        if (title != null) {
            headerTitle.setText(title + " \u2013 " + step);
        }
    }

    /**
     * update the header title
     *
     * @param currentRegionId
     */
    protected void updateHeaderTitle(String currentRegionId) {
        // set header name
        String name = getRegionName();

        // set region header
        if (!TextUtils.isEmpty(name)) {
            String suffix = "";
            // The install suffix is added while overlay files are copying for a region that
            // isMapRegionPackaged accepts, or while the tile downloader is downloading this
            // region. An example result is "Hall A – <install text>...".
            boolean ios = MapRegion.isOverlayFilesCopying()
                    && MapRegion.isMapRegionPackaged(getActivity(), currentRegionId);

            if (ios || MapTileDownloader.isDownloading(currentRegionId)) {
                suffix = " \u2013 " + SEMANTICS.mapInstallText() + "...";
            }

            final String label = name + suffix;

            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(label);
            headerTitle.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.topbar_textColor));
        } else {
            // A null or empty region name hides the header instead of showing a blank bar.
            headerTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady() {
        // Base setup runs first, then state is restored with no bundle, then the map is refreshed.
        // The analytics event records the region name as it stands after that.
        super.onMapReady();

        // initialize the state
        restoreState(null);

        // Runs after restoreState and again inside refreshMap.
        setupBottomBar();

        // refresh the map
        refreshMap();

        // track analytic about selected map
        logAnalytics(new GenericAnalyticEvent("Map", "Selected Region", getRegionName()));
    }

    /**
     * Rebuilds from the current tiles URL, in order: header and suffix check, region open, venue
     * reload.
     */
    @Override
    protected void onZoomChanged() {
        // current region
        String url = MapRegion.getCurrentTilesUrl();

        // update the header title
        updateHeaderTitle(url);

        // open the region
        openRegion(url);

        // load the venues
        restartVenueLoader();
    }

    @Override
    public void refreshMap() {
        // rebuild the bottom bar
        setupBottomBar();

        // refresh the map
        super.refreshMap();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // rebuild the bottom bar
        setupBottomBar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // let base create the view
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Leaves the bus before base teardown, so bus events stop reaching this fragment once its view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        // unregister bus
        BusProvider.unregister(this);

        // super
        super.onDestroyView();
    }

    @Subscribe
    public void onMapRefresh(OnMapRefresh event) {
        // check region id
        if (event.region != null
                && event.region.equals(MapRegion.getCurrentTilesUrl())) {
            // Only a refresh for the tiles URL currently shown has any effect. Clearing
            // currentRegionId makes the tile listener ignore progress while it stays null.
            // onZoomChanged then redoes the header, region and venues.
            currentRegionId = null;
            onZoomChanged();
        }
    }

    @Override
    public void onPause() {
        // The listener is added in onResume and removed here, so progress reaches the header only
        // while the fragment is resumed.
        super.onPause();

        // unregister
        MapTileDownloader.getInstance().removeListener(tileDownloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // register tile downloader listener
        MapTileDownloader.getInstance().addListener(tileDownloadListener);
    }

    @Override
    @Subscribe
    public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated event) {
        // Re-declared with @Subscribe so the bus delivers the filter event to this class; the
        // handling stays in the base.
        super.onVenueFilterUpdated(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // let base take over
        this.savedState = savedInstanceState;
        // savedState is stored before the base runs. supportsDeepMap treats a non-null bundle as a
        // restore and turns deep map off.
        super.onViewCreated(view, savedInstanceState);

        // ensure view
        if (getView() == null) {
            // Without a view, none of the top bar setup below can run.
            return; // kick out
        }

        // get header handle
        headerTitle = (TextView) getView().findViewById(R.id.map_header_title);

        final RelativeLayout topBar = getView().findViewById(R.id.rel_top_bar);
        TopBarUtil.applyTopBarTheme(topBar);

        // set icon color
        DrawableBuilder drawableBuilder = DrawableBuilder.of(getContext());
        drawableBuilder.setDefaultRes(R.drawable.ic_map_selector);
        Drawable mapSelector = drawableBuilder.build();
        Theme.applyTint(getContext(), mapSelector, R.color.topbar_textColor);
        ((ImageView) getView().findViewById(R.id.icon)).setImageDrawable(mapSelector);

        TextView regionSelectBtn = (TextView) getView().findViewById(R.id.map_header_change);
        regionSelectBtn.setTextColor(Theme.getColor(getContext(), R.color.topbar_select_btn_textColor));

        //set labels
        String defaultMapRegionSelectButtonLabel = SEMANTICS.mapRegionSelectButtonTitle();
        if (!TextUtils.isEmpty(defaultMapRegionSelectButtonLabel)) {
            regionSelectBtn.setText(defaultMapRegionSelectButtonLabel);
        }

        // With fewer than two regions, the select button is hidden, and the whole top bar is
        // hidden too when the config asks for it. The click handler is set either way.
        boolean isThereMoreThanOneRegion = (MapRegion.getMapRegionCount() > 1);
        if (!isThereMoreThanOneRegion) {
            regionSelectBtn.setVisibility(View.GONE);
            if (CONFIG.mapHideSingleRegionTopbar()) {
                topBar.setVisibility(View.GONE);
            }
        }
        //handle clicks
        regionSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionsList();
            }
        });
    }

    @Override
    protected boolean supportsDeepMap() {
        return DeepMapSettings.getInstance().isDeepMapEnabled() && savedState == null;
    }

    @Override
    protected void showRegion(com.pritelor.map.MapRegion cursor) {
        // set header name
        String name = "";
        if (cursor.getName() != null) {
            name = cursor.getName();
        }

        String descr = "";
        if (cursor.getSubtitle() != null) {
            descr = cursor.getSubtitle();
        }

        // Example: name "Main" with subtitle "Floor 2" gives "Main – Floor 2". Either one alone is
        // shown without the dash, and when both are empty the header is hidden.
        String combined = name + ((!name.isEmpty() && !descr.isEmpty()) ? " \u2013 " : "") + descr;

        if (!TextUtils.isEmpty(combined)) {
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(combined);
            headerTitle.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.topbar_textColor));
        } else {
            headerTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // defaults
        float zoom = 10;
        // With no map yet, the zoom stays 10 and bounds stay null. Bounds come from the visible
        // region only when bounding boxes are enabled in config.
        LatLngBounds bounds = null;

        // if we have map
        if (map != null) {
            zoom = map.getCameraPosition().zoom;
            if (CONFIG.mapEnableBoundingBox()) {
                bounds = map.getProjection().getVisibleRegion().latLngBounds;
            }
        }

        // venue loader
        SqlCursorLoader loader = null;
        // Any id other than 1 returns a null loader.
        if (id == 1) {
            final long mapKey = MapRegion.getMapRegionSerial();
            loader = Venue.mapVenuesLoader(getContext(), null, mapKey, zoom, bounds);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        shouldRegisterBus();
        // Only cursors from loader 1 are passed to processVenueCursor.
        if (loader.getId() == 1) {
            processVenueCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean shouldRegisterBus() {
        return true;
    }
}
