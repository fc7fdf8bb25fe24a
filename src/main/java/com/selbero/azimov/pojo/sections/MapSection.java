package com.selbero.azimov.pojo.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CustomInfoWindowAdapter;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A details section that shows the {@link Venue} of a {@link DataObject} on a map
 *
 */
public class MapSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * The {@link MapView} to take care of showing map data
     *
     */
    private MapView mapView;

    /**
     * A {@link TextView} to show a message if {@link MapView} is not available
     *
     */
    private TextView placeholderView;

    /**
     * Map of venue serial to {@link Marker} on the map to allow the identification of where the user
     * pressed after the fact.
     *
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Marker> venueMarkers = new HashMap<Long, Marker>();

    /**
     * The {@link Venue} for the {@link DataObject}
     *
     */
    private Venue venue;

    /**
     * Set to {@code false} when the rows of an event point to more than one venue
     *
     */
    private volatile boolean hasVenueData = true;

    /**
     * The {@link DetailMapController} to handle map data loading logic
     *
     */
    private DetailMapController mapController;

    /**
     * Extra JSON settings of the section
     *
     */
    private JSONObject venueJson;

    /**
     * The data listener for events from map
     *
     */
    private OnMapDataReadyListener dataListener = new OnMapDataReadyListener() {
        @Override
        @SuppressWarnings("deprecation")
		public void onMapDataReady() {
            moveCamera();
        }

        @Override
        public void addMarker(final MarkerOptions markerOpts, final long venueSerial) {

            // run on main thread
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Marker work runs on the main thread once the map is ready, so addMarker may
                    // be called from any thread and before the map exists.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            Marker marker = googleMap.addMarker(markerOpts);
                            // A second marker for the same venue serial replaces the first in
                            // venueMarkers, and the replaced marker is passed to remove().
                            Marker cachedMarker = venueMarkers.put(venueSerial, marker);
                            if (cachedMarker != null) {
                                cachedMarker.remove();
                            }
                        }
                    });
                }
            });
        }
    };

    public MapSection(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
        this.venue = DataObjectUtil.toVenue(dataObject);
        // Column 4 of the category cursor, when non-empty, is parsed as the section's JSON
        // settings.
        String venueDetails = categoryCursor.getString(4);
        if (!TextUtils.isEmpty(venueDetails)) {
            // Malformed JSON leaves venueJson null, and moveCamera then uses the controller's zoom
            // unchanged.
            try {
                venueJson = new JSONObject(venueDetails);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Get the placeholder view
     *
     * @return A {@link View} or null
     */
    private View getPlaceholderView() {
        return placeholderView;
    }

    @SuppressLint("SetTextI18n")
    private void loadVenueData() {
        // create
        placeholderView = new TextView(getContext());
        // This placeholder is what createSectionView and createMapView return when no map can be shown,
        // so it must exist before either path runs.
        placeholderView.setText("No map");

        // if the section is for an event- we need to check that all event venues are the same
        if (isType(DetailsType.EVENT)) {

            final Event event = (Event) this.dataObject;

            // create a loader
            FragmentActivity activity = getActivity();
            // Without an activity the loader is null, and the background task returns at once.
            // hasVenueData then stays true.
            final SqlCursorLoader loader = activity == null ? null : event.getListLoader(activity);

            // fire on alternative thread
            ThreadManager.serialManager().execute(new Runnable() {
                @Override
                public void run() {
                    // don't do for nulls
                    if (null == loader) {
                        return;
                    }

                    // A value of 0 means no venue has been seen yet. Serials 5, 5, 7 clear
                    // hasVenueData at the third row. Serials 0, 5 keep it true, because the 5
                    // becomes the first venue.
                    long venueSerial = 0;

                    // get the cursor and see if all the venues are the same
                    Cursor cursor = loader.loadInBackground();
                    // The scan stops at the first mismatch. hasVenueData is only ever set to
                    // false, so it stays false for the life of the section.
                    while (cursor != null && cursor.moveToNext() && hasVenueData) {
                        long newVenueSerial = cursor.getLong(Event.getProjection().indexOfShortName("venue.serial"));
                        if (venueSerial == 0) {
                            venueSerial = newVenueSerial;
                        } else if (venueSerial != newVenueSerial) {
                            hasVenueData = false;
                        }
                    }

                    // close quietly
                    DatabaseUtil.closeQuietly(cursor);

                    // regenerate the view
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status is read on the main thread, so visibility is recomputed there
                            // after the flag may have changed.
                            updateVisibility();
                        }
                    });
                }
            });
        }
    }

    /**
     * Check whether the map can be shown on this device
     *
     * @return {@code true} if there is a problem with the map
     */
    private boolean isMapUnavailable() {
        return !Util.isPlayServicesAvailable(getContext());
    }

    /**
     * @return The {@link GoogleMap.OnMapClickListener}
     */
    private GoogleMap.OnMapClickListener createMapClickListener() {
        return new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Nav nav = new Nav("/internal_map_detail");
                // Requires a non-null venue. The serial is sent as a decimal string.
                nav.setSerial(venue.getSerial() + "");
                ReplaceInfoUtil.dispatchNav(nav, true);
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void configureMap() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                final UiSettings uiSettings = googleMap.getUiSettings();
                // disable buttons
                uiSettings.setMapToolbarEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                // open the map detail on click
                googleMap.setOnMapClickListener(createMapClickListener());

                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(mapView));
            }
        });
    }

    /**
     * Move camera
     *
     */
    @SuppressWarnings("deprecation")
	public void moveCamera() {
        // This does nothing until createSectionView has made the map and the controller has a center.
        // mapController is created right after mapView, so it is present whenever mapView is.
        if (mapView != null) {
            final LatLng center = mapController.getCenter();
            if (center != null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        float zoom = mapController.getZoom();
                        if (venueJson != null) {
                            // Precedence is android_map_zoom_level, then map_zoom_level, then the
                            // controller zoom. With settings present the fallback is cut to an
                            // int, so a controller zoom of 14.7 becomes 14.
                            zoom = venueJson.optInt("android_map_zoom_level", venueJson.optInt("map_zoom_level", (int) zoom));
                        }
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
                        // The controller gets the map only after the camera has been positioned.
                        mapController.setMap(googleMap);
                    }
                });
            }
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
	protected View createSectionView(ViewGroup parent) {
        // This must run first: it creates placeholderView, which both map-unavailable paths
        // return.
        loadVenueData();

        // get the hosting activity
        FragmentActivity activity = getActivity();
        if (null == activity) {
            // With no activity, an empty view stands in so the caller still gets a non-null view.
            return new View(context);
        }

        // if map not available
        if (isMapUnavailable()) {
            return getPlaceholderView();
        }

        // create all views
        View view = createMapView(activity, parent);
        configureMap();

        // The controller is built after mapView exists, so its data callbacks (addMarker,
        // moveCamera) find a map view to work on.
        mapController = new DetailMapController(venue, dataListener);
        mapController.setActivity(activity);

        // add venue and map on LinearLayout, otherwise handle map only
        if (dataObject instanceof Event || dataObject instanceof Index) {

            // setup linear layouts
            LinearLayout container = new LinearLayout(getContext());
            // Events and indexes get a venue row with a favorite toggle, and the map goes below
            // it.
            container.setOrientation(LinearLayout.VERTICAL);

            // inflate the layout and set on container
            LayoutInflater inflater = LayoutInflater.from(activity);
            final LinearLayout linearLayout
                    = (LinearLayout) inflater.inflate(R.layout.details_venue_row, container, false);
            final FavoriteView favoriteView = (FavoriteView) linearLayout.findViewById(R.id.venue_favorite);
            favoriteView.bind(this.venue, "", activity, CONFIG.favoriteSeparatorEnabledFor("venue"));

            // add view to descendent
            ViewUtil.MakeRowItem rowItem = ViewUtil.MakeRowItem.of(getContext(), this.venue.name());
            rowItem.setSubtitle(this.venue.getSubtitle());
            rowItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From an index the venue opens through navigation. For other types the
                    // details are refreshed with the venue.
                    if (dataObject instanceof Index) {
                        Nav nav = new Nav(venue);
                        ReplaceInfoUtil.handleNav(nav);
                    } else {
                        ReplaceInfoUtil.refreshObject(venue);
                    }
                }
            });
            View child = rowItem.build();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            child.setLayoutParams(lp);
            linearLayout.addView(child);

            // add to parent
            container.addView(linearLayout);

            // add map
            if (this.venue.getLatLng() != null) {
                // Without coordinates only the venue row is shown. getStatus keeps these types
                // VISIBLE for that reason.
                container.addView(view);
            }

            return container;
        } else {
            return view;
        }
    }

    @Override
    public void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    public void onStop() {
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    public Status getStatus() {
        // NOT_ATTACHED without a venue serial. Otherwise VISIBLE unless one of the two hide rules
        // below applies.
        if (venue == null || !venue.hasSerial()) {
            return Status.NOT_ATTACHED;
        } else {
            Status status = Status.VISIBLE;
            // hide map for events with multiple venues
            if (isType(DetailsType.EVENT) && !hasVenueData) {
                // This only takes effect after the background venue scan has cleared hasVenueData.
                status = Status.HIDDEN;
            }
            // hide if venue has no lat/lng
            if (!(this.dataObject instanceof Event) &&
                    !(this.dataObject instanceof Index) &&
                    venue.getLatLng() == null) {
                // Types other than Event and Index have nothing to show without coordinates, so
                // they are hidden.
                status = Status.HIDDEN;
            }
            return status;
        }
    }

    /**
     * Create a {@link MapView} to show the location of a {@link Venue}
     *
     * @param activity The {@link Activity}
     * @param parent The parent {@link ViewGroup}
     * @return The view holding the {@link MapView}, or the placeholder if the map can't be shown
     */
    protected View createMapView(Activity activity, ViewGroup parent) {

        // we are going to inflate the view from the main layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View mapContainer = inflater.inflate(R.layout.details_map, parent, false);

        // get the map view
        mapView = (MapView) mapContainer.findViewById(R.id.map_view);

        // check play services
        int play_available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // only set up the map if the checks pass
        if (Util.supportsOpenGlEs2(context) && ConnectionResult.SUCCESS == play_available) {

            // initialize the maps SDK
            MapsInitializer.initialize(activity);

            // noinspection ResourceType
            mapView.onCreate((Bundle) null);

            mapView.onResume();

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Keys are venue serials, so the clicked marker is matched back to its
                            // venue by equality.
                            for (Map.Entry<Long, Marker> entry : venueMarkers.entrySet()) {
                                Marker venueMarker = entry.getValue();
                                if (marker.equals(venueMarker)) {
                                    final Venue venue = new Venue(entry.getKey());
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ReplaceInfoUtil.refreshObject(venue);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });

            // This is reached only when OpenGL ES 2 is supported and Play services report SUCCESS.
            // Otherwise the placeholder from loadVenueData is returned.
            return mapContainer;

        } else {

            // otherwise return the placeholder text view to show no map
            return placeholderView;
        }
    }

    // region Life cycle methods

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != mapView) {
            // Map state is saved only once createMapView has assigned mapView.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        if (null != mapView) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onRestore(Bundle state) {
        LifeCycleDispatcher.dispatchCreate(this, state);
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchDestroyView(this);
    }

    @Override
    public void onSave(Bundle state) {
        LifeCycleDispatcher.dispatchSaveState(this, state);
    }

    @Override
    public void onRestart() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchCreate(this, null);
    }

    // region end
}
