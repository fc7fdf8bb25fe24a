package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.interfaces.DetailMap;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;

/**
 * Map Fragment
 * <p/>
 * Shows venue markers on a map
 */
public class DetailMapFragment
    extends BasicMapFragment
    implements DetailMap
{

    // Click handler
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(LatLng latLng)
        {
            // Map clicks are ignored
        }
    };

    // Map object ready listener
    protected OnMapDataReadyListener mapDataReadyListener = new DetailMapMarkers(this);

    @Override
    // Specific implementation for Detail Map
    protected MapController createMapController()
    {
        return new DetailMapController(venue, mapDataReadyListener);
    }

    @Override
    public boolean onBackPressed()
    {
        // See if we're configured as a slave map
        if (this.isSlaveMap())
        {
            // In slave mode the back press goes to the fragment manager here and is consumed;
            // otherwise the base handler decides.
            getActivity().getSupportFragmentManager().popBackStack();

            // We've handled the back
            return true;
        }

        // Base handler
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Setup the map
        requestMap(new MapFeedHandler()
        {
            @Override
            public void onMapFeedReturned(GoogleMap map)
            {
                // Attempt to get the activity
                FragmentActivity activity = getActivity();

                // The map can arrive after the fragment has detached; with no activity, nothing is
                // wired.
                if (activity != null)
                {
                    // Update the map events
                    map.setOnMapClickListener(mapClickListener);

                    // Configure and handle the MapController
                    mapController.setActivity(activity);
                    // The controller needs the activity before it receives the map.
                    mapController.setMap(map);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Get whether configured as a 'slave'
     */
    protected final boolean isSlaveMap()
    {
        // Fetch the arguments
        Bundle args = getArguments();

        // Only the exact value "slave" under "side" counts; missing arguments mean not slave.
        return (args != null && "slave".equals(args.getString("side")));
    }

}
