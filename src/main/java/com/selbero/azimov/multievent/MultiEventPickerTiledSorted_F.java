/*
 * Tab fragment showing one tiled list ordered by the TabConfig.Sort stored by ordinal in its
 * "ARG_SORT" argument. onViewCreated checks fine-location permission: if it is granted, a location
 * client is built and connected, and its onConnected callback runs showCachedData; if not,
 * permission is requested. showCachedData picks a cursor query for the sort and runs a TileLoader
 * whose inline listener fills the single sorted adapter. The sort ordinal is passed as the loader
 * index so that a failed distance load can be told apart.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.baseDb.CachePidTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a tile view which presents a feed of multiple events as a series
 * of page tiles
 * 
 */
public class MultiEventPickerTiledSorted_F extends MultiEventPickerTiledBase_F
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

  private GoogleApiClient locationClient;
  private DangerousPermissionHelper fineAccessRequester;
  private TiledPidAdapter adapter;

  /**
   * Initializes the client for fetching location data (for sorting tiles)
   */
  private void initLocationClient()
  {
    // This fragment registers as both the connection and the failure callback.
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
    builder.addConnectionCallbacks(this);
    builder.addOnConnectionFailedListener(this);
    builder.addApi(LocationServices.API);
    locationClient = builder.build();
    locationClient.connect();
  }

  @Override
  public void onConnected(Bundle bundle)
  {
    // Data is loaded once the client is connected, so the distance sort can read a location.
    showCachedData(getContext());
  }

  @Override
  public void onConnectionSuspended(int i)
  {
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult)
  {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    fineAccessRequester = new DangerousPermissionHelper("android.permission.ACCESS_FINE_LOCATION");

    // Permission held means the client is built at once; otherwise a request is made with code 5
    // and a rationale string.
    if (fineAccessRequester.arePermissionsGranted()) initLocationClient();
    else
    {
      getString(android.R.string.ok);
      String rationale = getString(android.R.string.ok);
      fineAccessRequester.requestPermissionsFromFragment(rationale, this, 5);
    }
  }

  /**
   * Gets the {@link TiledPidAdapter} used to render sorted data. If not set,
   * creates a default adapter
   */
  private TiledPidAdapter getSortedAdapter(Context context)
  {
    if (adapter == null)
    {
      // Created once and reused, so rows loaded later land in the adapter already added to the
      // merge adapter.
      adapter = new TiledPidAdapter(context, new ArrayList<TileRow>(), getTileHeight(), getTileWidth());
    }

    return adapter;
  }

  @Override
  public void addItems(Context context, MergeAdapter merge)
  {
    super.addItems(context, merge);

    // Add the adapter
    adapter = getSortedAdapter(context);
    merge.addAdapter(adapter);
  }

  @Override
  public void showCachedData(Context context)
  {
    Cursor cursor = null;
    // The sort is stored as an ordinal and mapped back here.
    TabConfig.Sort sort = TabConfig.Sort.fromOrdinal(getArguments().getInt("ARG_SORT"));

    switch (sort)
    {
      case DATE:
        cursor = CachePidTable.getInstance(context).queryAllByStartTime(context);
        break;
      case DISTANCE:
        // Without a connected client (none is built until location permission is held) the cursor
        // stays null, and the loader reports a failure for the DISTANCE index.
        if (locationClient != null && locationClient.isConnected())
        {
          // The fused location API returns the last known location, which can be null.
          Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
          cursor = CachePidTable.getInstance(context).queryNearest(currentLocation);
        }
        break;
      case ALPHABETICAL:
        cursor = CachePidTable.getInstance(context).queryByTitle(context);
        break;
      case NONE:
      default:
        // Unsorted or unknown sorts use the same non-featured query as the all-events tab.
        cursor = CachePidTable.getInstance(context).queryByFeatured(context, 0);
    }

    // The loader index is the sort ordinal, and no section header is requested.
    executor.execute(new TileLoader(sort.ordinal(), cursor, getOrientation(), handler, new TileLoader.TileLoaderListener() {

      @Override
      public void onRowsLoaded(int index, List<TileRow> loadedRows)
      {
        // One loader means the first result completes the list.
        state = State.SUCCESS;
        getSortedAdapter(MultiEventPickerTiledSorted_F.this.getAppContext()).setRows(loadedRows);
        updateStatusIndicator();
      }

      @Override
      public void onLoadFailed(int index)
      {
        // A failed distance load means no location cursor was available, so the state becomes
        // LOC_WAIT instead of FAILED.
        if (TabConfig.Sort.fromOrdinal(index) == TabConfig.Sort.DISTANCE)
        {
          state = State.LOC_WAIT;
        }
        else
        {
          state = State.FAILED;
        }

        updateStatusIndicator();
      }

    }, pidListener));
  }
}
