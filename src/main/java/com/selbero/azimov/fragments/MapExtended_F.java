/*
 * Extends the base Google map fragment with map regions, user pins, a bottom bar of actions and an
 * optional child "deep map" fragment shown in the deep_map_holder view. Region changes arrive as a
 * local broadcast. refreshReceiver first asks the region data source for the region and lets a
 * registered MapCreator take it as a child fragment. Otherwise handleRefresh saves or clears the
 * camera position, which is kept in Prefs under keys suffixed with the region serial, and calls
 * refreshMap, which runs restoreCameraPosition. Camera moves are matched on ThreadManager's serial
 * executor against DeepMapSettings regions; a match switches to the deep map and forwards the
 * camera. The fields deepMapFragment, deepMapAttached and mapMode are shared by all these paths
 * and survive recreation through the saved instance state and the child tag "tag_deep_map".
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.location.GoogleLocationHelper;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.map.MapRegion;
import com.pritelor.map.MapRegionDataSource;
import com.pritelor.screen.map.MapComponent;
import com.pritelor.screen.map.MapCreator;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.ortiz.touchview.TouchImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.MapMode;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.DeepMapSwitchListener;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.OnlyDeepMapRegion;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.BottomBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Subclasses override supportsDeepMap, which returns false here, so that restoreDeepMapState
 * creates a deep map fragment when none is attached.
 */
public abstract class MapExtended_F extends Map_F implements
        OnBackPressListener, DeepMapSwitchListener, VenueFilter_F.VenueFilterSubscriber
{
    /**
     * Static, so the last region matched by findRegionForPosition outlives this instance. It is
     * written on the serial executor inside onCameraChange and read on the UI thread by
     * attachCameraListener and by the posted switch.
     */
    private static InterfaceRegion foundRegion;
    private MapRegionDataSource regionDataSource;
    private TouchImageView imageView;
    private View mapFragmentLayout;
    /**
     * Set in onMapReady so that one camera change is skipped instead of being matched against deep
     * map regions. It is cleared only when onCameraChange reaches the deep map branch, that is,
     * with deep maps enabled and attached.
     */
    private boolean ignoreCameraChange;
    /**
     * Null until switchToDeepMap, handleRefresh or restoreDeepMapState sets it.
     * restoreDeepMapState calls equals on it, so it fills a null value from MapRegion.getMapMode
     * first.
     */
    private MapMode mapMode;
    /**
     * Set in onStop and consumed by selectDeepMapCentre. The first centre selection after a stop
     * skips forwarding the camera to the deep map.
     */
    private boolean wasStopped;
    private BottomBarView bottomBar;

    private GoogleLocationHelper locationHelper;

    /**
     * The child fragment placed in deep_map_holder under "tag_deep_map". Every call on it goes
     * through an IDeepMapsFragment instanceof check, so a null fragment or any other fragment type
     * turns those calls into no-ops.
     */
    private Fragment deepMapFragment;

    /**
     * Set after a deep map fragment commit is issued, and also by restoreDeepMapState when
     * isMeridianAvailable is true, even if no fragment was made. It is saved in
     * onSaveInstanceState and read back in onCreate, and it gates onCameraChange, the deep map
     * branch of restoreCameraPosition and the deep map path in handleRefresh.
     */
    private boolean deepMapAttached;
    protected View deepMapHolder;

    protected GroundOverlay groundOverlay;

    /**
     * -1 means no venue. Any other value makes the next restoreCameraPosition centre on that venue
     * once and then reset the field to -1.
     */
    protected long pendingVenueId = -1;
    protected TileOverlay baseTileOverlay = null;
    protected TileOverlay regionTileOverlay = null;
    /**
     * The region id shown by showMap. loadBaseMap's download callback compares against it to drop
     * tiles for a region that is no longer current, and clearOverlays resets it to null.
     */
    protected String currentRegionId = null;

    /**
     * Requests made with this helper use request code 5, which onRequestPermissionsResult matches.
     */
    private DangerousPermissionHelper locationPermissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
    /**
     * Holds the location and region lookup subscriptions; onDestroy disposes them all together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns true for the first region, in DeepMapSettings order, whose isInRegion accepts the
     * Google map type, the camera zoom and the camera target, and stores it in the static
     * foundRegion. With no regions, or with no match, it returns false and leaves foundRegion
     * unchanged.
     */
    private boolean findRegionForPosition(CameraPosition newPosition)
    {
        float z = newPosition.zoom;

        if (!DeepMapSettings.getInstance().hasRegions())
        {
            return false;
        }
        else
        {
            for (InterfaceRegion region : DeepMapSettings.getInstance().getRegions())
            {
                if (region.isInRegion(InterfaceRegion.MapType.gmap, z, newPosition.target))
                {
                    foundRegion = region;
                    return true;
                }
            }
        }
        return false;
    }

    private void requestDrawerClose(boolean animated)
    {
        // The last argument is the inverse of animated, so requestDrawerClose(false) passes true.
        BusProvider.post(new DrawerOpenRequest(GravityCompat.END, DrawerOpenRequest.RequestType.close, !animated));
    }

    private String formatLabel(String labelText)
    {
        if (CONFIG.mapBottomBarForceUppercase())
        {
            // Locale.US keeps the upper-casing independent of the device locale; under a Turkish
            // locale, for example, "i" would otherwise become a dotted capital.
            return labelText.toUpperCase(Locale.US);
        }
        return labelText;
    }

    private boolean deepMapHandles(String regionId)
    {
        // False when there is no deep map fragment or when it does not implement
        // IDeepMapsFragment. In that case showMap loads the base tile map itself.
        return deepMapFragment instanceof IDeepMapsFragment && ((IDeepMapsFragment) deepMapFragment).handleLabel(regionId);
    }

    /**
     * Wraps the centre id in an OnlyDeepMapRegion, a local that shadows the static foundRegion,
     * and switches to the deep map on every call. The camera, with a null position, is forwarded
     * only when the fragment has not been stopped since the last call.
     */
    private void selectDeepMapCentre(String deepMapCenterId)
    {
        OnlyDeepMapRegion foundRegion = new OnlyDeepMapRegion(deepMapCenterId);
        switchToDeepMap();
        // Clearing the flag here means only the first call after onStop skips forwarding.
        if (wasStopped)
        {
            wasStopped = false;
        }
        else
        {
            forwardCameraToDeepMap(null, foundRegion);
        }
    }

    /**
     * Hides the Google map layout and fills the TouchImageView from regionId. The image view
     * becomes visible only when loading reports true; a null or false result keeps it hidden.
     */
    private void loadImage(String regionId)
    {
        if (mapFragmentLayout != null)
        {
            mapFragmentLayout.setVisibility(View.GONE);
        }
        ImageUtil.PopulateImageView view_builder = ImageUtil.PopulateImageView.with(imageView, regionId);
        view_builder.setOnCompleteListener(new OnFinishListener()
        {
            @Override
            public void onFinish(Boolean success)
            {
                // imageView is assigned only in onViewCreated, so the callback checks it for null
                // before use.
                if (imageView != null)
                {
                    if (success != null && success)
                    {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        view_builder.load();
    }

    /**
     * Adds a new saved pin at the configured location, or at the current camera target, and shows
     * a hint snackbar. The first marker resource name is used as the icon when there is one;
     * otherwise the icon is null.
     */
    private void addUserPin()
    {
        LatLng pinLatLng;
        if (CONFIG.mapCenterLocation())
        {
            pinLatLng = LocationUtil.getConfigLatLng();
        }
        else
        {
            // When CONFIG.mapCenterLocation() is off, the position is taken from the map
            // instead of the configured location.
            pinLatLng = map.getCameraPosition().target;
        }

        // addUserPin is referenced only from the add pin bar item built in setupBottomBar, so
        // bottomBar has been assigned by the time the snackbar is anchored to it.
        IActionableAlertBuilder alert_builder = AlertUtil.newSnackbarBuilder(bottomBar);
        alert_builder.setText(R.string.tap_and_hold_to_move);
        alert_builder.show();

        String[] markerFileNames = ShareMarkerUtil.getMarkerResources(getActivity());
        String defaultMarkerIcon = null;
        if (markerFileNames.length > 0)
        {
            defaultMarkerIcon = markerFileNames[0];
        }
        // Passing true saves the pin, opens its info window and animates the camera to it.
        addPin(pinLatLng, getString(R.string.default_map_pin_label), defaultMarkerIcon, true);
    }

    /**
     * Loads the deep map fragment class by name only when none exists, passes on this fragment's
     * arguments, hooks the switch listener and replaces the holder's content. A reflection failure
     * leaves deepMapFragment null and only writes a log line. Without a deep_map_holder view,
     * nothing happens.
     */
    private void createDeepMapFragment()
    {
        if (deepMapHolder != null)
        {
            if (deepMapFragment == null)
            {
                try
                {
                    // Class.newInstance needs a public no-argument constructor. Every exception is
                    // swallowed here and is then handled by the null check below.
                    deepMapFragment = (Fragment) Class.forName("com.pritelor.arcgismaps.ArcGisMap_F").newInstance();
                }
                catch (Exception ignored)
                {
                }
            }
            if (deepMapFragment == null)
            {
                Log.logObject(this, "Could not find deep map fragment");
            }
            else
            {
                try
                {
                    deepMapFragment.setArguments(getArguments());
                    attachDeepMapListener(deepMapFragment);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
                    // Unlike commitAllowingStateLoss in createMeridianMapFragment, commit throws
                    // if it runs after the state was saved. The catch logs that case, and
                    // deepMapAttached is then not set.
                    transaction.commit();
                    deepMapAttached = true;
                }
                catch (Exception e)
                {
                    Log.logObjectWithThrowable(this, "Failure to create deep map fragment", e);
                }
            }
        }
    }

    /**
     * Runs in this order: closes the drawer without animation, calls setEnabled(false) on the deep
     * map fragment, records MapMode.deepMap and pushes it to the fragment, then shows the holder,
     * which also hides the image view and the bottom bar. handleRefresh reverses this with
     * setEnabled(true) and gmap mode.
     */
    private void switchToDeepMap()
    {
        // close drawer
        requestDrawerClose(false);
        setDeepMapEnabled(false);
        // remember last mode used
        mapMode = MapMode.deepMap;
        // The stored mode tells onBackPressed and restoreDeepMapState that the deep map is the
        // active view.
        setMapMode(mapMode);
        // show the deep map holder
        setDeepMapShown(true);
    }

    /**
     * When fine location is granted, it shows the my-location layer except on ocean maps and
     * subscribes to a location request. A location result goes to moveToLocation, which animates
     * to zoom 16 or shows a snackbar on null, and errors are only logged. Without the permission
     * it asks with request code 5, and onRequestPermissionsResult repeats the same steps once the
     * permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void findMe()
    {
        if (locationPermissionHelper.arePermissionsGranted())
        {
            boolean isOcean = com.selbero.azimov.model.MapRegion.isCurrentOceanMap();
            map.setMyLocationEnabled(!isOcean);
            // The subscription is added to disposables so that onDestroy disposes the request.
            disposables.add(locationHelper.requestLocation(getActivity(), getResources().getString(R.string.error_message_location_require_find_me))
                    .subscribe(location -> moveToLocation(location), e -> Log.logMessage(MapExtended_F.class.getCanonicalName(), e.toString())));
        }
        else
        {
            locationPermissionHelper.requestPermissionsWithMessage(R.string.error_message_location_require_find_me, this, 5);
        }
    }

    /**
     * Reads the custom pins from PersistentStorage by column position: 0 is the id, 1 the label, 2
     * the latitude, 3 the longitude and 4 the marker file name. Each row becomes a draggable
     * marker whose snippet is the share id from ShareMarkerUtil.buildPinId.
     */
    private void loadSavedPins()
    {
        PersistentStorage storage = new PersistentStorage();
        storage.open(getActivity());
        Cursor locationCursor = storage.getCustomPins();
        // The count check keeps moveToFirst off an empty cursor; the do/while loop then visits
        // each row once.
        if (locationCursor.getCount() > 0)
        {
            locationCursor.moveToFirst();
            do
            {
                String label = locationCursor.getString(1);
                String markerFileName = locationCursor.getString(4);
                LatLng ll = new LatLng(locationCursor.getDouble(2), locationCursor.getDouble(3));
                MarkerOptions pinLL = new MarkerOptions();
                long localPinId = locationCursor.getLong(0);
                pinLL.position(ll);
                pinLL.title(label);
                String shareId = ShareMarkerUtil.buildPinId(localPinId, markerFileName);
                // The snippet carries the share id built from the local pin id and the marker
                // name.
                pinLL.snippet(shareId);
                pinLL.draggable(true);
                // An empty marker name keeps the default marker icon; otherwise the name is looked
                // up as a drawable resource.
                if (!TextUtils.isEmpty(markerFileName))
                {
                    int markerFileId = Reflect.getIdentifier("drawable", markerFileName);
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(markerFileId);
                    if (bitmapDescriptor != null)
                    {
                        pinLL.icon(bitmapDescriptor);
                    }
                }
                map.addMarker(pinLL);
            }
            while (locationCursor.moveToNext());
        }
        // Both the cursor and the storage are closed after the count check, so an empty cursor is
        // closed as well.
        locationCursor.close();
        storage.close();
        // A pin shared through launchParams is added after the saved pins, through addPin without
        // saving it.
        if (getArguments() != null && getArguments().containsKey("launchParams"))
        {
            String shareLaunchParams = getArguments().getString("launchParams");
            showSharedPin(shareLaunchParams);

        }
    }

    /**
     * Does nothing before the map exists. An empty listener is set first. If an earlier camera
     * check matched a deep map region, the map is zoomed to that region's Google map zoom before
     * this fragment replaces the empty listener.
     */
    private void attachCameraListener()
    {
        if (map != null)
        {
            map.setOnCameraChangeListener(new GoogleMap
                    .OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition cameraPosition)
                {
                }
            });
            // check to see if we found an override starting position earlier
            if (foundRegion != null)
            {
                map.moveCamera(CameraUpdateFactory.zoomTo(foundRegion.getZoom(InterfaceRegion.MapType.gmap)));
            }
            // From here on, this fragment's onCameraChange receives the map's camera changes.
            map.setOnCameraChangeListener(this);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Consumes the back press only in deep map mode, and only when the deep map fragment
        // reports that it handled it; otherwise it returns false.
        return mapMode == MapMode.deepMap && deepMapFragment instanceof IDeepMapsFragment && ((IDeepMapsFragment) deepMapFragment).onBackPress();
    }

    public void showSharedPin(String shareLaunchParams)
    {
        // Splits into at most three parts so that underscores in the label survive. For example,
        // "51.5_-0.12_My_Spot" gives 51.5, -0.12 and the label "My_Spot". With fewer than three
        // parts, nothing happens.
        String[] parts = shareLaunchParams.split("_", 3);
        if (parts.length == 3)
        {
            try
            {
                // A non-numeric coordinate throws NumberFormatException, which the outer catch
                // logs, and no pin is added.
                LatLng ll = new LatLng(Double.valueOf(parts[0]), Double.valueOf(parts[1]));
                String label = null;
                try
                {
                    // The label is URL-decoded with the platform default charset. If that charset
                    // is unsupported, label stays null and the default share label is used.
                    label = URLDecoder.decode(parts[2], Charset.defaultCharset().displayName());
                }
                catch (UnsupportedEncodingException e)
                {
                }
                if (label == null)
                {
                    label = getString(R.string.pin_share_default_label);
                }

                String defaultMarkerIcon = null;
                String[] markerFileNames = ShareMarkerUtil.getMarkerResources(getActivity());
                if (markerFileNames.length > 0)
                {
                    defaultMarkerIcon = markerFileNames[0];
                }

                // Passing false means the pin is shown only: it is not saved and the camera does
                // not move to it.
                addPin(ll, label, defaultMarkerIcon, false);
            }
            catch (ClassCastException | NumberFormatException e)
            {
                Log.logMessageAndThrowable(MapExtended_F.class.getCanonicalName(), "displaySharedPin", e);
            }
        }
    }

    @Override
    public void onMapReady()
    {
        // Registers the camera listener first, then sets ignoreCameraChange so that onCameraChange
        // skips one deep map region check.
        super.onMapReady();
        attachCameraListener();
        ignoreCameraChange = true;
    }

    @Override
    protected void configureMap()
    {
        super.configureMap();
        // The platform my-location button is turned off when the app's own find me action is
        // configured, so only one of the two is offered.
        map.getUiSettings().setMyLocationButtonEnabled(!CONFIG.findMyLocation());
    }

    /**
     * Re-centres on the stored or region position, calls onZoomChanged as if the zoom had changed,
     * and rebuilds the options menu.
     */
    @SuppressWarnings("WeakerAccess")
    public void refreshMap()
    {
        restoreCameraPosition();
        onZoomChanged();
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the bar from scratch on each call, removing all items first, so repeated calls from
     * onVenueFilterUpdated do not duplicate items. It returns early with no map or no bar view. On
     * ocean maps the reset item depends on showResetMapOnOcean, and the find me and add pin items
     * are left out.
     */
    @SuppressWarnings("WeakerAccess")
    protected void setupBottomBar()
    {
        if (map == null)
        {
            return;
        }

        bottomBar = BottomBarUtil.findBottomBar(getView(), R.id.bbv_bottom_bar);
        if (bottomBar == null)
        {
            return;
        }

        bottomBar.removeAllItems();
        bottomBar.applyTheme();

        boolean isOcean = com.selbero.azimov.model.MapRegion.isCurrentOceanMap();
        // Reads as (showResetMapButton and not ocean) or (ocean and showResetMapOnOcean), because
        // && binds tighter than ||.
        if (CONFIG.showResetMapButton() && !isOcean || isOcean && CONFIG.showResetMapOnOcean())
        {
            //reset map button
            final String bLabel = formatLabel(getString(R.string.reset_map));
            BarItem.BarItemBuilder barItem = new BarItem.BarItemBuilder(bLabel, null);
            barItem.setOnClickListener(this::restoreCameraPosition);
            barItem.setBar(bottomBar);
            barItem.setTag("center_map_tag");
            barItem.build();
        }

        if (CONFIG.findMyLocation() && !isOcean)
        {
            // find me button
            final String findmeLabel = formatLabel(getString(R.string.find_me));
            BarItem.BarItemBuilder findMeItem = new BarItem.BarItemBuilder(findmeLabel, null);
            findMeItem.setOnClickListener(this::findMe);
            findMeItem.setBar(bottomBar);
            findMeItem.setTag("find_me_tag");
            findMeItem.build();
        }

        if (CONFIG.sharePin() && !isOcean)
        {
            // add/share your own custom pin
            final String addPinLabel = formatLabel(getString(R.string.add_pin));
            BarItem.BarItemBuilder addPinItem = new BarItem.BarItemBuilder(addPinLabel, null);
            addPinItem.setOnClickListener(this::addUserPin);
            addPinItem.setBar(bottomBar);
            addPinItem.build();
        }

        if (VenueFilter_F.isVenueFilterAvailable(getAppContext()) && !CONFIG.mapHidePinFilter())
        {
            // filter button
            final String filtersLabel = formatLabel(getString(R.string.filters));
            BarItem.BarItemBuilder filtersItem = new BarItem.BarItemBuilder(filtersLabel, null);
            // Posts a toggle request for the end-side drawer rather than opening a screen
            // directly.
            filtersItem.setOnClickListener(() -> BusProvider.post(new DrawerOpenRequest(GravityCompat.END, DrawerOpenRequest.RequestType.toggle)));
            filtersItem.setBar(bottomBar);
            filtersItem.build();
        }

        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when no map regions exist. handleRefresh uses the result as the analytics label
     * when a region is selected.
     */
    protected String getRegionName()
    {
        String regionTitle = null;
        if (com.selbero.azimov.model.MapRegion.getMapRegionCount() > 0)
        {
            regionTitle = com.selbero.azimov.model.MapRegion.getMapRegionTitle();
        }
        return regionTitle;
    }

    protected void showRegionsList()
    {
        // getActivity() is used without a null check, so this must run while the fragment is
        // attached.
        new MapRegionsList_F().show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // pass it on to the deep map child fragment
        Fragment child = getChildFragmentManager().findFragmentById(R.id.deep_map_holder);
        if (child != null)
        {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation the child fragment manager already holds the deep map fragment under its
        // tag, so it is looked up instead of created again, and deepMapAttached is restored to
        // match.
        if (savedInstanceState != null)
        {
            deepMapAttached = savedInstanceState.getBoolean("deep_map_attached");
            deepMapFragment = getChildFragmentManager().findFragmentByTag("tag_deep_map");
        }

        // onViewCreated and refreshReceiver both use regionDataSource, so it has to be set here,
        // before either runs.
        regionDataSource = Product.getInstance().getScreenComponent(MapComponent.class).getMapRegionDataSource();

        setHasOptionsMenu(true);

        locationHelper = new GoogleLocationHelper(getContext());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onDestroyView()
    {
        // Cleared before the view is torn down, so no deep map calls reach the fragment that
        // belonged to the old view.
        deepMapFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with onResume, so refresh broadcasts are received only while the fragment is
        // resumed. LocalBroadcastManager does not queue broadcasts that were sent while the
        // receiver was unregistered.
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only request code 5 from findMe, and only once the map exists. On denial it
        // shows the helper's rationale instead.
        if (requestCode == 5 && map != null)
        {
            if (locationPermissionHelper.allGranted(grantResults))
            {
                boolean isOcean = com.selbero.azimov.model.MapRegion.isCurrentOceanMap();
                map.setMyLocationEnabled(!isOcean);
                disposables.add(locationHelper.requestLocation(getActivity(), getResources().getString(R.string.error_message_location_require_find_me))
                        .subscribe(location -> moveToLocation(location), e -> Log.logMessage(MapExtended_F.class.getCanonicalName(), e.toString())));
            }
            else
            {
                locationPermissionHelper.showAllRationale(getActivity());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This action string must match the one handleRefresh checks.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, new IntentFilter("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Only deepMapAttached is stored here. mapMode is not stored; restoreDeepMapState reads it
        // back from MapRegion.getMapMode when it is null.
        bundle.putBoolean("deep_map_attached", deepMapAttached);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Read once by the next selectDeepMapCentre call.
        wasStopped = true;
    }

    @Subscribe
    public void onVenueFilterUpdated(VenueFilterUpdated event)
    {
        // Re-runs the zoom handling and rebuilds the bar, so that the filters item follows
        // isVenueFilterAvailable again.
        this.onZoomChanged();
        setupBottomBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        imageView = (TouchImageView) view.findViewById(R.id.imageView);
        mapFragmentLayout = view.findViewById(R.id.mapfragment_layout);
        deepMapHolder = view.findViewById(R.id.deep_map_holder);

        // Looks up the current serial's region on an IO thread and handles the result on the main
        // thread. With no deep map attached and a MapCreator that accepts the region, that
        // creator's fragment takes over. Any other outcome, including a lookup error that leaves
        // region null, runs restoreDeepMapState.
        disposables.add(regionDataSource.getMapRegionForSerial(com.selbero.azimov.model.MapRegion.getMapRegionSerial())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((region, throwable) -> {
                    // tryCreateRegionMap is evaluated last because, on success, it commits a
                    // fragment and switches to the deep map as side effects.
                    if (!deepMapAttached && region != null && tryCreateRegionMap(region))
                    {
                        com.selbero.azimov.model.MapRegion.setMapRegionSerial(region.getSerial());
                        showRegion(region);
                    }
                    else
                    {
                        restoreDeepMapState(view, savedInstanceState);
                    }
                }));
    }

    /**
     * Removes the region tile, base tile and ground overlays and hides the image view. Resetting
     * currentRegionId means a tile download still running for the old region adds nothing in
     * loadBaseMap. getView() must be non-null here.
     */
    protected void clearOverlays()
    {
        if (regionTileOverlay != null)
        {
            regionTileOverlay.remove();
        }
        currentRegionId = null;

        if (baseTileOverlay != null)
        {
            baseTileOverlay.remove();
        }
        baseTileOverlay = null;

        if (groundOverlay != null)
        {
            groundOverlay.remove();
            groundOverlay = null;
        }

        // The image view is found again from the current view rather than read from the field.
        View imageView = getView().findViewById(R.id.imageView);
        if (imageView != null)
        {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * This method use the stored values related to a map region to set the camera position of the gmap
     */
    @SuppressWarnings({"StringBufferReplaceableByString", "StringBufferReplaceableByString"})
    protected void restoreCameraPosition()
    {
        // Returns before the map exists. After that the position comes from, in order of priority,
        // a pending venue, the saved or region values for the current serial, and finally the
        // defaults.
        if (map == null)
        {
            return;
        }
        // Starts from the default zoom and the map's own zoom limits. Each step below may replace
        // them, and the final clamp uses whatever zoomMin and zoomMax end up holding.
        Float zoomLevel = getDefaultZoom();
        Double lat = null;
        Double lon = null;
        float zoomMin = map.getMinZoomLevel();
        float zoomMax = map.getMaxZoomLevel();
        float fVal;

        // get the saved camera position if available
        long serial = getMapKey();
        // Without a cursor or a row, the position falls through to the pending venue or to the
        // default latitude, longitude and zoom.
        Cursor regionCursor = com.selbero.azimov.model.MapRegion.getMapRegionCursor(serial);
        if (regionCursor != null)
        {
            if (regionCursor.moveToFirst())
            {
                // A row with is_deep_map equal to 1, or with a meridian_map_id longer than one
                // character, opens the deep map at the row's centre id. The Google map camera is
                // still set below.
                if (DeepMapSettings.getInstance().isDeepMapEnabled() && deepMapAttached)
                {
                    final int iDeepMap = regionCursor.getInt(regionCursor.getColumnIndex("is_deep_map"));
                    String deepMapId = null;
                    int deepMapIdColumnIndex = regionCursor.getColumnIndex("meridian_map_id");
                    // getColumnIndex returns -1 when the column is absent, and deepMapId then
                    // stays null.
                    if (deepMapIdColumnIndex >= 0)
                    {
                        deepMapId = regionCursor.getString(deepMapIdColumnIndex);
                    }

                    String deepMapCenterId = regionCursor.getString(regionCursor.getColumnIndex("deep_map_centre_id"));

                    if (iDeepMap == 1 || (deepMapId != null && deepMapId.length() > 1))
                    {
                        selectDeepMapCentre(deepMapCenterId);
                    }
                }

                // clearSavedPosition leaves PREF_SAVED_POS_DB_VERSION in place. The else branch below
                // overwrites it with the current Database.getVersion(), so the check passes again
                // on later calls.
                if (Prefs.getDefault()
                        .getBoolean("PREF_SAVE_POS_IS_DEFAULT" + serial, false)
                && Prefs.getDefault()
                        .getInt("PREF_SAVED_POS_DB_VERSION" + serial, -1) !=
                         Database.getDbVersion())
                {
                    // the default position was stored for another db version, so drop it
                    clearSavedPosition(serial);
                }

                // All three keys must be present. A partial set goes to the else branch and is
                // overwritten with the region values.
                if (Prefs.getDefault().contains("PREF_SAVED_ZOOM_LEVEL" + serial) && Prefs.getDefault().contains("PREF_SAVED_LAT" + serial) && Prefs.getDefault().contains("PREF_SAVED_LON" + serial))
                {
                    // use the saved position
                    zoomLevel = Prefs.getDefault().getFloat("PREF_SAVED_ZOOM_LEVEL" + serial, getDefaultZoom());
                    lat = Prefs.getDefault().getDouble("PREF_SAVED_LAT" + serial, getDefaultLat());
                    lon = Prefs.getDefault().getDouble("PREF_SAVED_LON" + serial, getDefaultLon());

                    // A user-chosen position, stored by handleRefresh when leaving a region, is
                    // used once and then removed, so the next restore falls back to the region
                    // default. Default positions are kept.
                    if (!Prefs.getDefault()
                            .getBoolean("PREF_SAVE_POS_IS_DEFAULT" + serial, false))
                    {
                        // this is not an initialized flag, so this is a pin the user chose -- delete it
                        clearSavedPosition(serial);
                    }


                }
                else
                {
                    // no saved position: use the region's position and store it as the default
                    zoomLevel = regionCursor.getFloat(com.selbero.azimov.model.MapRegion.projection.indexOfShortName("map_region.zoom_level")) + CONFIG.mapZoomOffset();
                    lat = regionCursor.getDouble(com.selbero.azimov.model.MapRegion.projection.indexOfShortName("map_region.gps_lat"));
                    lon = regionCursor.getDouble(com.selbero.azimov.model.MapRegion.projection.indexOfShortName("map_region.gps_long"));

                    // Saved with the zoom offset already added. For example, region zoom 12 with
                    // mapZoomOffset 1 is saved as 13, so later restores read 13 and do not add the
                    // offset again.
                    Prefs.getDefault().setFloat("PREF_SAVED_ZOOM_LEVEL" + serial, zoomLevel);
                    Prefs.getDefault().setDouble("PREF_SAVED_LAT" + serial, lat);
                    Prefs.getDefault().setDouble("PREF_SAVED_LON" + serial, lon);
                    //indicate if this is an initializaed pin, or if it was selected by the user
                    Prefs.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + serial, true);
                    // The database version stored here lets the check above drop this default once
                    // Database.getDbVersion changes.
                    Prefs.getDefault().putInt("PREF_SAVED_POS_DB_VERSION" + serial, Database.getDbVersion());
                }

                // min zoom
                String zoomValue = regionCursor.getString(com.selbero.azimov.model.MapRegion.projection.indexOfShortName("map_region.min_zoom"));
                // An empty or unparsable min_zoom keeps the map's own minimum. A value of "10"
                // with mapZoomMinOffset -1 gives 9. The result is written to Prefs in either case.
                if (!TextUtils.isEmpty(zoomValue))
                {
                    try
                    {
                        fVal = Float.parseFloat(zoomValue);
                        zoomMin = fVal + CONFIG.mapZoomMinOffset();
                    }
                    catch (NumberFormatException nfe)
                    {
                    }
                }
                Prefs.getDefault().setFloat("PREF_SAVED_ZOOM_MIN" + serial, zoomMin);

                // max zoom
                String maxZoomValue = regionCursor.getString(com.selbero.azimov.model.MapRegion.projection.indexOfShortName("map_region.max_zoom"));
                // The same rule applies to max_zoom: "18" with mapZoomMaxOffset 0 gives 18, and an
                // empty or bad value keeps map.getMaxZoomLevel().
                if (!TextUtils.isEmpty(maxZoomValue))
                {
                    try
                    {
                        fVal = Float.parseFloat(maxZoomValue);
                        zoomMax = fVal + CONFIG.mapZoomMaxOffset();
                    }
                    catch (NumberFormatException nfe)
                    {
                    }
                }
                Prefs.getDefault().setFloat("PREF_SAVED_ZOOM_MAX" + serial, zoomMax);
            }
            regionCursor.close();
        }

        // check to see if we have a selected pin in our venues
        if (pendingVenueId != -1)
        {
            // A pending venue overrides any saved or region position. Zoom is the venue's max zoom
            // capped by zoomMax, so venue 18 with zoomMax 17 gives 17; a venue without a max zoom
            // gets zoomMax.
            Venue venue = new Venue(pendingVenueId);
            // use venue max/min zoom, as long as its not more than the max zoom
            Float venueMaxZoom = venue.getMaxZoom();
            zoomLevel = venueMaxZoom == null ? zoomMax : Math.min(zoomMax, venueMaxZoom);
            lat = venue.getLatitude();
            lon = venue.getLongitude();
            // The id is handed on once and then cleared, so later restores use the region position
            // again.
            setPendingMarkerId(pendingVenueId);
            pendingVenueId = -1;
        }

        // last sanity check if we have lat/long coordinates defined.  If not, use our defaults
        if (lat == null || lon == null)
        {
            lat = getDefaultLat();
            lon = getDefaultLon();
        }

        // Clamping comes last: a saved zoom of 3 with zoomMin 9 becomes 9. If zoomMin ends up
        // above zoomMax, the max check runs second and wins.
        if (zoomLevel < zoomMin)
        {
            zoomLevel = zoomMin;
        }

        if (zoomLevel > zoomMax)
        {
            zoomLevel = zoomMax;
        }

        // Tilt and bearing are reset to 0, and moveCamera jumps there without animation.
        CameraPosition cameraPosition = new CameraPosition(new LatLng(lat, lon), zoomLevel, 0f, 0f);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.moveCamera(update);
    }

    protected void openDeepMapIfRequested()
    {
        // Called from restoreState after the saved pins are loaded; it switches only when the
        // navigation entry asks for the deep map.
        final Nav nav = getNav();
        if (nav != null && nav.showDeepMap())
        {
            switchToDeepMap();
        }
    }

    private void clearSavedPosition(long serial)
    {
        // Leaves PREF_SAVED_ZOOM_MIN and PREF_SAVED_ZOOM_MAX in place; restoreCameraPosition
        // rewrites those whenever it finds a region row.
        Preference preferences = Prefs.getDefault();
        preferences.remove("PREF_SAVED_ZOOM_LEVEL" + serial);
        preferences.remove("PREF_SAVED_LAT" + serial);
        preferences.remove("PREF_SAVED_LON" + serial);
        preferences.remove("PREF_SAVE_POS_IS_DEFAULT" + serial);
    }

    /**
     * Returns the screen to the Google map. It hides the holder, closes the drawer with animation,
     * re-enables any deep map fragment, re-registers the camera listener, and sets gmap mode
     * unless extra_is_deep_map asks for deep maps. With a serial extra it then takes one of three
     * paths, before refreshMap re-centres.
     */
    private void handleRefresh(Context context, Intent intent)
    {
        // getAction() is called without a null check, so the intent must carry an action. The
        // receiver is registered only for this action.
        if (intent.getAction().equals("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"))
        {
            setDeepMapShown(false);
            requestDrawerClose(true);
            if (deepMapFragment != null)
            {
                setDeepMapEnabled(true);
            }
            mapMode = MapMode.gmap;
            attachCameraListener();

            boolean deepMapsRequested = intent.getBooleanExtra("extra_is_deep_map", false);
            if (!deepMapsRequested) setMapMode(MapMode.gmap);

            // make sure we have a serial
            if (intent.hasExtra("EXTRA_MAP_REGION_SERIAL"))
            {
                long currentSerial = com.selbero.azimov.model.MapRegion.getMapRegionSerial();
                // The 0 is only a fallback; hasExtra above ensures the value was sent.
                final long thisSerial = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", 0L);
                // First path: a region handled by createMeridianMapFragment replaces the deep map
                // fragment and switches to it, but only when the serial changes. Reselecting the
                // same region does nothing here.
                if (DeepMapSettings.getInstance().isMeridianAvailable() && com.selbero.azimov.model.MapRegion.isMeridianMap(thisSerial))
                {
                    // switch to deep map mode iff we are in a different region
                    if (currentSerial != thisSerial)
                    {
                        createMeridianMapFragment(thisSerial);
                        switchToDeepMap();
                        com.selbero.azimov.model.MapRegion.setMapRegionSerial(thisSerial);
                        logAnalytics(new GenericAnalyticEvent("Map", "Selected Region", getRegionName()));
                    }
                }
                else if (deepMapsRequested && deepMapAttached)
                {
                    // create a dummy gmap region in the center of the deep map
                    selectDeepMapCentre(intent.getStringExtra("extra_deep_map_center"));
                    // Second path: the serial is set even when it equals the current one, and the
                    // selection is logged.
                    com.selbero.azimov.model.MapRegion.setMapRegionSerial(thisSerial);
                    logAnalytics(new GenericAnalyticEvent("Map", "Selected Region", getRegionName()));
                }
                else
                {
                    // Reselecting the region that is already shown drops its saved position.
                    // refreshMap() below then recentres on the region's own values and
                    // stores them again as the default.
                    if (currentSerial == thisSerial)
                    {
                        clearSavedPosition(currentSerial);
                    }
                    else
                    {
                        // store off current map position
                        CameraPosition cameraPosition = map.getCameraPosition();
                        // Third path, a different region: the outgoing region's camera is saved
                        // under its own serial with the default flag set to false.
                        // restoreCameraPosition then uses it once, when that region is selected
                        // again.
                        float zoom = cameraPosition.zoom;
                        Prefs.getDefault().setFloat("PREF_SAVED_ZOOM_LEVEL" + currentSerial, zoom);
                        Prefs.getDefault().setDouble("PREF_SAVED_LAT" + currentSerial, cameraPosition.target.latitude);
                        Prefs.getDefault().setDouble("PREF_SAVED_LON" + currentSerial, cameraPosition.target.longitude);
                        //indicate this is not a default pin initialization, but a saved pin selected by the user
                        Prefs.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentSerial, false);

                        com.selbero.azimov.model.MapRegion.setMapRegionSerial(thisSerial);
                        logAnalytics(new GenericAnalyticEvent("Map", "Selected Region", getRegionName()));
                    }
                }
            }
            // Runs for every broadcast with the matching action, with or without a serial, so the
            // camera is restored at the end of each refresh.
            refreshMap();
            invalidateOptionsMenu();
        }
    }

    private void setDeepMapHolderVisibility(int visibility)
    {
        if (deepMapHolder != null)
        {
            deepMapHolder.setVisibility(visibility);
        }
    }

    /**
     * A missing serial extra becomes -1 for the lookup. When a MapCreator takes the region, the
     * broadcast's other extras are not applied. Any other outcome, including a failed lookup, goes
     * through handleRefresh with the original intent.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            long serial = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", -1);
            disposables.add(
                    regionDataSource.getMapRegionForSerial(serial)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((region, throwable) -> {
                                // The throwable is not inspected; a null region alone is enough to
                                // fall back.
                                if (region != null)
                                {
                                    if (tryCreateRegionMap(region))
                                    {
                                        com.selbero.azimov.model.MapRegion.setMapRegionSerial(region.getSerial());
                                        showRegion(region);
                                    }
                                    else
                                    {
                                        handleRefresh(context, intent);
                                    }
                                }
                                else
                                {
                                    handleRefresh(context, intent);
                                }
                            })
            );
        }
    };

    /**
     * Builds a new fragment whenever the holder exists, replacing any current one. It puts
     * EXTRA_MAP_REGION_SERIAL into this fragment's own arguments bundle when there is one, so that
     * bundle keeps the serial afterwards.
     */
    private void createMeridianMapFragment(long serial)
    {
        if (deepMapHolder != null)
        {
            try
            {
                deepMapFragment = (Fragment) Class.forName("com.pritelor.arubabeacons.map.MeridianMapFragment").newInstance();
                Bundle arguments = getArguments();
                if (arguments == null)
                {
                    arguments = new Bundle();
                }
                arguments.putLong("EXTRA_MAP_REGION_SERIAL", serial);
                deepMapFragment.setArguments(arguments);
                attachDeepMapListener(deepMapFragment);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
                // commitAllowingStateLoss lets this run from a broadcast after the state was
                // saved. The cost is that the change may be lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
                deepMapAttached = true;
            }
            catch (Exception e)
            {
                Log.logObjectWithThrowable(this, "Failure to create meridian map fragment", e);
            }
        }
    }

    private void setDeepMapEnabled(boolean enable)
    {
        if (deepMapFragment instanceof IDeepMapsFragment)
        {
            ((IDeepMapsFragment) deepMapFragment).setEnabled(enable);
        }
    }

    public void setDeepMapShown(boolean show)
    {
        // Does nothing without a view. Showing the deep map hides the image view and the bottom
        // bar. Hiding it brings the bottom bar back but leaves the image view as showMap or
        // loadImage left it.
        if (getView() == null)
        {
            return;
        }

        if (show)
        {
            if (imageView != null)
            {
                imageView.setVisibility(View.GONE);
            }
            setDeepMapHolderVisibility(View.VISIBLE);
            setBottomBarVisible(false);
        }
        else
        {
            setDeepMapHolderVisibility(View.GONE);
            setBottomBarVisible(true);
        }
    }

    private void setBottomBarVisible(boolean show)
    {
        final int vis = show ? View.VISIBLE : View.GONE;
        if (bottomBar != null)
        {
            bottomBar.setVisibility(vis);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        // see if we selected a user pin
        MarkerObject data = parseMarkerObject(marker);
        // Only user pins are handled; other marker types are ignored.
        MarkerObject.TYPE type = data.type;
        if (type == MarkerObject.TYPE.USER_PIN)
        {
            // this is a user pin, so update the pin dialog to save updated position / location
            final long id = data.venueId;
            MapUtil.deleteLocation(getActivity(), id);
            MapUtil.saveLocation(getActivity(), marker.getTitle(), marker.getPosition(), data.label);
        }
    }

    /**
     * Asks each registered MapCreator in registry order. The first one that supports the region
     * supplies the deep map fragment, which replaces the holder's content and is switched to. When
     * none supports the region, it returns false and changes nothing. No switch listener is
     * attached to fragments made here.
     */
    private boolean tryCreateRegionMap(MapRegion region)
    {
        boolean created = false;
        for (MapCreator creator : Product.getInstance().getScreenComponent(MapComponent.class).getMapCreatorRegistry().getAll())
        {
            if (creator.supports(region))
            {
                deepMapFragment = creator.createFragment(region);

                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                t.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
                t.commit();

                switchToDeepMap();

                deepMapAttached = true;
                created = true;
                break;
            }
        }

        return created;
    }

    private void setMapMode(MapMode mode)
    {
        if (deepMapFragment instanceof IDeepMapsFragment)
        {
            ((IDeepMapsFragment) deepMapFragment).setMode(mode);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState)
    {
        // Saved pins are added only once the map exists; the navigation request for the deep map
        // is checked in either case.
        if (map != null)
        {
            loadSavedPins();
        }
        openDeepMapIfRequested();
    }

    private void moveToLocation(Location myLocation)
    {
        // A null location shows the connection snackbar instead of moving the camera. Otherwise
        // the camera animates to the location at zoom 16.
        if (myLocation != null)
        {
            LatLng ll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 16);
            map.animateCamera(update);
        }
        else
        {
            String alertSemantics = SEMANTICS.locationUnavailableCheckConnection();

            IActionableAlertBuilder ab = AlertUtil.newSnackbarBuilder(bottomBar);
            ab.setText(alertSemantics);
            ab.show();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        // determine if we are on the top level map and if so, see if we have a lower level
        if (DeepMapSettings.getInstance().isDeepMapEnabled() && deepMapAttached)
        {
            if (ignoreCameraChange)
            {
                ignoreCameraChange = false;
                return;
            }

            // The region search runs on ThreadManager's serial executor. Only a match goes back to
            // the UI thread, and the activity is checked first so that a detached fragment stops
            // there.
            ThreadManager.serialManager().execute(() -> {
                // check if we have a lower map region for the current zoom
                if (findRegionForPosition(cameraPosition))
                {
                    // foundRegion is static and can be overwritten by a later search, so it is
                    // copied before the thread switch.
                    final InterfaceRegion region = foundRegion;
                    final Activity activity = getActivity();
                    if (activity == null)
                    {
                        return;
                    }
                    // back on the UI thread
                    activity.runOnUiThread(() -> {
                        // make sure deep maps are visible
                        switchToDeepMap();
                        forwardCameraToDeepMap(cameraPosition, region);
                    });
                }
            });
        }
        super.onCameraChange(cameraPosition);
    }

    private void forwardCameraToDeepMap(CameraPosition position, InterfaceRegion region)
    {
        // position may be null, as it is when called from selectDeepMapCentre, in which case the
        // deep map fragment receives only the region.
        if (deepMapFragment instanceof IDeepMapsFragment)
        {
            ((IDeepMapsFragment) deepMapFragment).updateCamera(position, region);
        }
    }

    /**
     * Add a custom pin
     *
     * @param pinLatLng the lat lng of te pin
     * @param label     the label of the pin
     * @param markerRes the icon used by the marker
     * @param saveToDb  saves the pin, shows its info window and moves the camera to the pin; a
     *                  shared pin passes false and is only shown
     */
    protected void addPin(LatLng pinLatLng, String label, String markerRes, boolean saveToDb)
    {
        // map must already exist, because addMarker is called on it without a check. An unsaved
        // pin gets -1 as its local id in the marker options.
        Activity activity = getActivity();
        // A shared pin is added again from the launch params at every restore, so it is not saved.
        long localPinId = saveToDb ? MapUtil.saveLocation(activity, label, pinLatLng, markerRes) : -1;
        MarkerOptions pinLL = ShareMarkerUtil.createMarkerOptions(activity, pinLatLng, markerRes, label, localPinId);
        Marker marker = map.addMarker(pinLL);
        if (saveToDb)
        {
            marker.showInfoWindow();
            CameraUpdate update = CameraUpdateFactory.newLatLng(pinLatLng);
            map.animateCamera(update);
        }
    }


    @SuppressWarnings("deprecation")
    protected void openMapRegion(String regionId, long serial)
    {
        // certain regions are blank...check to see if they would like a visual toggle of the underlying map
        boolean userOpenMap = com.selbero.azimov.model.MapRegion.isOceanMap(serial);
        showMap(regionId, userOpenMap, serial);
    }


    protected void showMap(final String regionId, boolean userOpenMap, long currentSerial)
    {
        // A non-empty regionId has three outcomes: an image file goes to the TouchImageView, an id
        // the deep map fragment claims only hides progress, and anything else gets a base tile
        // map. An empty or null id shows the map layout and clears the overlays.
        saveProgressId();
        // hide the underlying map for regions that ask for it
        if (map != null)
        {
            if (userOpenMap)
            {
                // MAP_TYPE_NONE draws no base map tiles, so only the overlays remain visible.
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
            else
            {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        if (!TextUtils.isEmpty(regionId))
        {
            // clear previously attached layers
            clearOverlays();
            // Set after clearOverlays, which resets it, so that download callbacks compare against
            // the new id.
            currentRegionId = regionId;
            if (MapUtil.isImageFile(currentRegionId))
            {
                ///// USE IMAGE MAP VIEW COMPONENT
                loadImage(regionId);
            }
            else
            {
                if (deepMapHandles(regionId))
                {
                    // the deep maps class will handle this tile
                    hideProgress();
                }
                else
                {
                    // draw region base map
                    loadBaseMap(regionId, userOpenMap);
                }
            }
        }
        else
        {
            // map fragment is in use, not the imageView - in this case, make sure that the mapfragment_layout
            // is visible before attempting to run an operation on the gmap
            if (mapFragmentLayout != null)
            {
                mapFragmentLayout.setVisibility(View.VISIBLE);
            }
            clearOverlays();
            hideProgress();
        }
    }

    /**
     * Makes the Google map layout visible, adds a blank base overlay for ocean regions, then
     * downloads the region tiles. The callback adds the tile overlay on the main thread only if
     * the region is still current, and hides progress whether or not the overlay is added.
     */
    private void loadBaseMap(final String regionId, boolean userOpenMap)
    {
        if (imageView != null)
        {
            imageView.setVisibility(View.GONE);
        }

        if (mapFragmentLayout != null)
        {
            mapFragmentLayout.setVisibility(View.VISIBLE);
        }

        if (userOpenMap)
        {
            baseTileOverlay = MapOverlaysUtils.addBlankTileOverlay(map);
        }

        // Tiles are fetched unless the region's packaged overlay is being copied now. Otherwise no
        // region overlay is added here.
        if (!(com.selbero.azimov.model.MapRegion.isMapRegionPackaged(getActivity(), regionId) && com.selbero.azimov.model.MapRegion.isOverlayFilesCopying()))
        {
            MapTileDownloader.download(getActivity(), regionId, new OnStringListener()
            {
                @Override
                public void onStringResult(boolean ignore, final String path, boolean ignore1)
                {
                    // A null path adds no overlay, but progress is still hidden.
                    if (path == null)
                    {
                        Util.runOnMainThread(() -> hideProgress());
                    }
                    else
                    {
                        Util.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // if we have asked for another region in the mean time, ignore this callback
                                if (regionId.equals(currentRegionId))
                                {
                                    regionTileOverlay = MapOverlaysUtils.addFileTileOverlay(map, path);
                                }
                                // even if the user has switched to another region, hide the progress - it will be
                                // refreshed later
                                hideProgress();
                            }
                        });
                    }
                }
            });
        }
    }


    private void restoreDeepMapState(View view, Bundle savedInstanceState)
    {
        // Starts with the deep map hidden and fills mapMode from the stored mode. Then it either
        // creates a deep map fragment, when the subclass supports it and none is attached, or
        // re-hooks the existing one. In both cases a stored deepMap mode switches straight to it.
        setDeepMapShown(false);

        // the map mode will have been store
        if (mapMode == null)
        {
            mapMode = com.selbero.azimov.model.MapRegion.getMapMode();
        }

        if (supportsDeepMap() && !deepMapAttached)
        {
            // if a Meridian map is handling the deep maps, defer to it to restore the saved instance state
            if (DeepMapSettings.getInstance().isMeridianAvailable())
            {
                // When isMeridianAvailable is true, deepMapAttached becomes true even if the
                // current serial is not such a region and no fragment was made.
                long currentSerial = com.selbero.azimov.model.MapRegion.getMapRegionSerial();
                if (com.selbero.azimov.model.MapRegion.isMeridianMap(currentSerial))
                {
                    createMeridianMapFragment(currentSerial);
                }
                deepMapAttached = true;
            }
            else
            {
                createDeepMapFragment();
            }

            if (mapMode.equals(MapMode.deepMap))
            {
                // mode was stored from last visit
                switchToDeepMap();
            }
        }
        else if (deepMapAttached)
        {
            // Re-hooks the switch listener on the fragment that onCreate found by its tag.
            attachDeepMapListener(deepMapFragment);
            if (mapMode.equals(MapMode.deepMap))
            {
                switchToDeepMap();
            }
        }
    }

    private void attachDeepMapListener(Fragment deepMapFragment)
    {
        if (deepMapFragment instanceof IDeepMapsFragment)
        {
            ((IDeepMapsFragment) deepMapFragment).setSwitchListener(this);
        }
    }

    protected boolean supportsDeepMap()
    {
        // Returning false here means restoreDeepMapState never creates a deep map fragment unless
        // a subclass overrides this.
        return false;
    }

    /**
     * Every call site checks instanceof before calling these methods, so a deep map fragment that
     * does not implement this interface is tolerated.
     */
    @Deprecated
    public interface IDeepMapsFragment
    {
        /**
         * position may be null when only a region centre is known.
         */
        void updateCamera(CameraPosition position, InterfaceRegion foundRegion);

        void setMode(MapMode mode);

        void setSwitchListener(DeepMapSwitchListener listener);

        void setEnabled(boolean enable);

        /**
         * Returning true tells showMap that the deep map draws this region, so no base tiles are
         * loaded.
         */
        boolean handleLabel(String labelId);

        /**
         * Returning true consumes the back press, but only while mapMode is deepMap.
         */
        boolean onBackPress();
    }
}
