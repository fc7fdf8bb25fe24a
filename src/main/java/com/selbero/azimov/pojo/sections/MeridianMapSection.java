/*
 * Shows a details section with a map of one or more venues, plus a link and a tap overlay that
 * open a separate directions screen. createSectionView inflates the layout and calls bindVenues.
 * For events, bindVenues restarts a loader, and onLoadFinished reads venue serials from the
 * cursor. For any other type, it converts the shown object directly. Either path replaces the
 * shared venues list and then calls createMapView. That method tears down any previous map, builds
 * a new one by reflection from a class name, and adds it to the container. onResume, onStop and
 * onDestroy pass on to the current map view when one exists.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MeridianMapSection extends DetailsSectionImpl implements LifeCycleObserver{

    /**
     * Contract for the map view that createMapView builds by reflection. The instance must also be
     * an Android View, because it is cast to View when it is added to the container.
     */
    public interface MapView {
        void setEventListener(OnMapEventListener eventListener);
        void load();
        void onResume();
        void onPause();
        void onDestroy();
    }

    /**
     * Has no methods; createMapView passes an empty anonymous instance to setEventListener.
     */
    public interface OnMapEventListener {
    }

    /**
     * The map view
     */
    private MapView mapView;

    /**
     * The map container
     */
    private FrameLayout mapContainer;

    /**
     * The directions overlay
     */
    private View clickOverlay;

    /**
     * The directions link
     */
    private TextView directionsText;

    /**
     * The venues
     */
    protected List<Venue> venues = new ArrayList<Venue>();

    public MeridianMapSection(Cursor onlyData, DetailsView context, DataObject dataObject) {
        super(onlyData, context, dataObject);
    }

    /**
     * Show the directions
     */
    private void showDirections() {
        // Passing null takes the branch of openDirections that sends the serials of every loaded
        // venue, instead of directions to one venue.
        openDirections((Venue) null);
    }

    /**
     * Create the Meridian map
     */
    protected void createMapView() {
        // Any failure to find, construct or load the map class is logged and swallowed, so the
        // section keeps its emptied container instead of throwing.
        try {
            // Clear and add the new map
            destroyMapView();
            mapContainer.removeAllViews();
            // The map class is looked up by name at runtime. It must have a public constructor
            // taking a Context and a List, and that List receives the current venues list.
            Class<?> clz = Class.forName("com.pritelor.arubabeacons.map.MeridianMapSectionView");
            Constructor<?> constructor = clz.getConstructor(Context.class, List.class);
            // If the loaded class does not implement MapView, the cast throws and the catch block
            // below logs it.
            mapView = (MapView) constructor.newInstance(getContext(), venues);
            mapView.setEventListener(new OnMapEventListener() {
            });
            mapContainer.addView((View) mapView);
            // load runs only after the view has been added to the container.
            mapView.load();
        } catch (Exception e) {
            Log.logMessageAndThrowable("MeridianMapSection", Log.getCallerMethodName(), e);
        }
    }

    /**
     * Bind the venues to the selection
     */
    protected void bindVenues() {
        // type is an inherited field. EVENT objects get their venues later from a loader, while
        // every other type is converted to at most one venue right away.
        switch (type) {

            case EVENT:
                restartLoader();
                break;

            default:
                List<Venue> tmp = new ArrayList<Venue>();
                // When toVenue returns null, the map is still built, but with an empty venue list.
                Venue v = DataObjectUtil.toVenue(dataObject);
                if (v != null) {
                    tmp.add(v);
                }
                // A new list is assigned instead of clearing the old one, so the list handed to an
                // earlier map view is never changed in place.
                venues = tmp;
                createMapView();
                break;

        }
    }

    @Override
    protected View createSectionView(ViewGroup container) {

        // Inflated without a parent, so the container argument is not used here.
        View v = View.inflate(getContext(), R.layout.details_deep_map, null);

        clickOverlay = v.findViewById(R.id.deepMapClickOverlay);
        clickOverlay.setVisibility(View.INVISIBLE);

        mapContainer = (FrameLayout) v.findViewById(R.id.deepMapView);

        directionsText = (TextView) v.findViewById(R.id.txt_directions);

        v.findViewById(R.id.pb_loading);

        // The logo drawable is looked up by name; when the lookup returns null, the logo image
        // keeps the visibility set in the layout.
        Drawable logo = Reflect.getDrawable(getContext(), "map_logo");
        if (logo != null) {
            ImageView iv = (ImageView) v.findViewById(R.id.map_logo);
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(logo);
        }

        v.setBackgroundColor(getContext().getResources().getColor(R.color.white));

        directionsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Directions to a single venue open only when exactly one venue is loaded. With
                // zero or several venues, tapping the link does nothing.
                if (venues != null && venues.size() == 1) {
                    Venue sel = venues.get(0);
                    openDirections(sel);
                }
            }
        });

        clickOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDirections();
            }
        });

        // Binding runs last because createMapView needs mapContainer, which is assigned above.
        bindVenues();

        return v;
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onRestart() {
        // createMapView destroys the current map before it builds the new one
        if (mapView!=null){
            // Rebuilds only when a map already exists. After onDestroy has cleared mapView, or
            // before any map was built, nothing is created here.
            createMapView();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only EVENT objects have a loader; for any other type this returns null.
        switch (type) {
            case EVENT:
                return ((Event) dataObject).getListLoader(getContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        List<Venue> list = new ArrayList<Venue>();

        // For any type other than EVENT, the list stays empty, so the map is rebuilt with no
        // venues.
        switch (type) {
            case EVENT:
                list = readVenues(c);
                break;
        }

        venues = list;
        createMapView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // mapContainer is only set in createSectionView, so it is still null if the loader resets
        // before the section view exists.
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
    }

    private List<Venue> readVenues(Cursor cursor) {
        List<Venue> list = new ArrayList<Venue>();
        if (cursor == null || cursor.getCount() == 0) {
            return list;
        }
        // Iteration starts before the first row, so a cursor the loader delivers again covers
        // every row too.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // The column index is looked up by short name on each row. Rows whose serial is -1 are
            // skipped, and duplicate serials are kept. Example: rows with serials 12, -1, 44 give
            // two venues, 12 and 44.
            long serial = cursor.getLong(Event.getProjection().indexOfShortName("venue.serial"));
            if (serial != -1) {
                Venue v = new Venue(serial);
                list.add(v);
            }
        }
        return list;
    }

    /**
     * Open the directions for a venue
     *
     * @param venue the venue
     */
    private void openDirections(Venue venue) {
        // Without an activity the method returns without opening anything.
        if (getActivity() == null) {
            return;
        }

        // Create the nav
        Nav mapNav = new Nav("/meridian_map");
        // nav is an inherited field; its display title becomes the title of the directions screen.
        mapNav.setTitle(nav.getDisplayTitle());
        if (venue != null) {
            // Setup the directions
            mapNav.setDirectionsVenue(venue.getSerial());

            // Track the event
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("Details", "Load Directions", venue.name()));
        } else {
            // Serial is a list of serials "2,43,12,44"
            StringBuilder vCsv = new StringBuilder("");
            if (venues != null) {
                for (int i = 0; i < venues.size(); i++) {
                    vCsv.append(String.valueOf(venues.get(i).getSerial()));
                    if (i < venues.size() - 1) {
                        vCsv.append(",");
                    }
                }
            }
            // Example: venues with serials 2, 43 and 12 give "2,43,12". A null or empty venues
            // list leaves the builder empty, so the serial is set to null.
            mapNav.setSerial(vCsv.length() > 0 ? vCsv.toString() : null);
        }
        // Open
        ReplaceInfoUtil.handleNav(mapNav);
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchCreate(this, savedInstanceState);
    }

    @Override
    public void onSave(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            // The map is paused from onStop, and its onResume is called from this section's
            // onResume.
            mapView.onPause();
        }
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the dispatcher is told.
        destroyMapView();
        LifeCycleDispatcher.dispatchDestroy(this);
    }

    private void destroyMapView() {
        if (mapView != null) {
            mapView.onDestroy();
            // Clearing the field makes later onResume, onStop and onRestart calls skip the
            // destroyed map.
            mapView = null;
        }
    }
}
