/*
 * Lists the venues whose beacons are in range, with a switch that starts or stops beacon scanning
 * once location permission is granted. createListLoader turns the in-range venues from the beacon
 * helper into a set of serials for the cursor query. Each in-range change event on the bus calls
 * initLoader, which restarts loader 0 and so re-queries. The switch sits in the empty-view layout:
 * configureEmptyView wires it and hides it, setEmptyViewVisible later shows it only while scanning
 * and while the empty view is hidden. The section header and menu items are suppressed, and venues
 * open on a configured default tab.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.OnInRangeBeaconActionsChanged;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Venues around me
 *
 */

public class VenuesAroundMe_Fragment extends VenueList_Fragment {

    /**
     * Fetched from the app-wide Product instance when the fragment is constructed.
     */
    private BeaconComponent beaconComponent = Product.getInstance().getAppComponent(BeaconComponent.class);

    private DangerousPermissionHelper permissionHelper;
    private CompoundButton beaconSwitch;

    public VenuesAroundMe_Fragment() {
        // From Android Q on, background location is requested along with fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void openVenue(long venue_id) {
        Venue venue = new Venue(venue_id);
        // Opens the venue through navigation on the configured around-me tab, unlike the
        // superclass's plain open.
        Nav nav = new Nav(venue);
        // Set the default venue tab
        nav.setTab(CONFIG.aroundMeVenueDefaultTab());

        ReplaceInfoUtil.handleNav(nav);
    }

    @Override
    public Drawable createMegaphoneDrawable() {
        return ContextCompat.getDrawable(requireActivity(), R.drawable.networking_beacons);
    }

    @Override
    protected void setEmptyViewVisible(boolean visible) {
        super.setEmptyViewVisible(visible);
        if (beaconSwitch != null) {
            //Show toggle only if the content is present
            beaconSwitch.setVisibility(beaconComponent.getBeaconDelegateManager().isScanning() && !visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean shouldRegisterBus() {
        // Returning true opts in to bus registration so the @Subscribe handler below can receive
        // events.
        return true;
    }

    @Override
    protected void addSectionHeader() {
    }

    @Override
    public String getTbaTitle() {
        return SEMANTICS.aroundMeTitle();
    }

    @Override
    public String getTbaSubtitle() {
        return null;
    }


    @Override
    protected SqlCursorLoader createListLoader() {
        // Get the venues in range
        List<Venue> venues = beaconComponent.getBeaconHelper().getInRangeVenues();
        // The set collapses repeated serials when several in-range entries point at the same
        // venue.
        Set<Long> venueIds = new HashSet<>();
        for (Venue venue : venues) {
            venueIds.add(venue.getSerial());
        }
        return Venue.venuesLoaderBySerials(getAppContext(), venueIds);
    }

    @Override
    protected void addMenuItems(Menu menu) {
        // suppress all menu items
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_venues_around_me, container, false);

        configureEmptyView(root);
        return root;
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(OnInRangeBeaconActionsChanged event) {
        initLoader();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 5 is the request code passed with both permission requests below. Setting the switch
        // checked runs its listener again, which rechecks permissions and starts scanning.
        if (requestCode == 5) {
            switch (permissionHelper.checkResults(grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                case ALL_GRANTED:
                case PARTIAL_GRANTED:
                    beaconSwitch.setChecked(true);
                    break;
                case DENIED:
                    permissionHelper.handleResult(grantResults, getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void configureEmptyView(View contentView) {
        super.configureEmptyView(contentView);

        beaconSwitch = contentView.findViewById(R.id.beacon_switch);
        beaconSwitch.setText(SEMANTICS.aroundMeToggle());
        // The initial state is set before the listener is attached, so this call does not start or
        // stop scanning.
        beaconSwitch.setChecked(permissionHelper.arePermissionsGranted() && beaconComponent.getBeaconDelegateManager().isScanning());
        beaconSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // ALL_GRANTED and PARTIAL_GRANTED both fall through to start scanning, the latter
                // after a toast; DENIED and any other result return without starting.
                switch (permissionHelper.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    case ALL_GRANTED:
                        break;
                    case PARTIAL_GRANTED:
                        AlertUtil.newToastBuilder().setText(R.string.error_message_location_required_bluetooth_app_in_use).setDuration(IAlertBuilder.Duration.LONG).show();
                        break;
                    case DENIED:
                        // Because the listener is already attached, unchecking re-enters it with
                        // isChecked false and calls stop before the permission request is made.
                        buttonView.setChecked(false);

                        // Pass an appropriate message to the helper according to the Android OS version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth_all_the_time, this, 5);
                        } else {
                            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth, this, 5);
                        }
                        return;
                    default:
                        return;
                }
                beaconComponent.getBeaconDelegateManager().start();
            } else {
                beaconComponent.getBeaconDelegateManager().stop();
            }
        });
        // Hidden until setEmptyViewVisible decides visibility from scanning state and content.
        beaconSwitch.setVisibility(View.GONE);
    }
}
