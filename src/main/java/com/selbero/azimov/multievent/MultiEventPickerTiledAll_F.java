package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.fragments.AbsMultiEventPicker_F;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Renders a tile view which presents a feed of multiple events as a series
 * of page tiles
 * 
 */
public class MultiEventPickerTiledAll_F extends MultiEventPickerTiledBase_F
    implements MultiEventPickerTiledBase_F.TileLoader.TileLoaderListener {

  private TiledPidAdapter firstAdapter;
  private TiledPidAdapter secondAdapter;
  /**
   * Holds the indexes of loaders still running. It is synchronized because entries are added on
   * the calling thread before each loader is queued.
   */
  private List<Integer> pendingLoads = Collections.synchronizedList(new ArrayList<Integer>());

  /**
   * Gets the first {@link TiledPidAdapter} used to render the featured events.
   * If not set, creates a default adapter
   */
  private TiledPidAdapter getFirstAdapter(Context context)
  {
    if (firstAdapter == null)
    {
      firstAdapter = new TiledPidAdapter(context, new ArrayList<TileRow>(), getTileHeight(), getTileWidth());
    }

    return firstAdapter;
  }

  /**
   * Gets the second {@link TiledPidAdapter} used to render the rest of the
   * events. If not set, creates a default adapter
   */
  private TiledPidAdapter getSecondAdapter(Context context)
  {
    if (secondAdapter == null)
    {
      secondAdapter = new TiledPidAdapter(context, new ArrayList<TileRow>(), getTileHeight(), getTileWidth());
    }

    return secondAdapter;
  }

  /**
   * The list order follows the order of addition: the banner section from super, then featured
   * events, then the rest.
   */
  @Override
  public void addItems(Context context, MergeAdapter adapter)
  {
    super.addItems(context, adapter);

    // Adds the first adapter
    firstAdapter = getFirstAdapter(context);
    adapter.addAdapter(firstAdapter);

    // Adds the second adapter
    secondAdapter = getSecondAdapter(context);
    adapter.addAdapter(secondAdapter);
  }

  /**
   * Any single failed section marks the whole screen as FAILED, whichever index failed.
   */
  @Override
  public void onLoadFailed(int index)
  {
    pendingLoads.remove(Integer.valueOf(index));
    state = AbsMultiEventPicker_F.State.FAILED;
    updateStatusIndicator();
  }

  @Override
  public void showCachedData(Context context)
  {
    Cursor cursor = null;
    try
    {
      state = State.LOADING;

      // Kicks off a tile loader for the featured events
      cursor = CachePidTable.getInstance(context).queryByFeatured(context, 1);
      // The entry is registered before execute so that a fast result always finds its index to
      // remove.
      pendingLoads.add(0);
      String header = SEMANTICS.multiEventFeaturedHeader();
      // Index 0 carries the featured cursor, queryByFeatured(…, 1). Index 1 carries the rest,
      // queryByFeatured(…, 0). onRowsLoaded relies on this mapping.
      executor.execute(new TileLoader(0, header, cursor, getOrientation(), handler, this, pidListener));

      // Kicks off a tile loader for the rest of the events
      cursor = CachePidTable.getInstance(context).queryByFeatured(context, 0);
      pendingLoads.add(1);
      header = SEMANTICS.multiEventAllHeader();
      executor.execute(new TileLoader(1, header, cursor, getOrientation(), handler, this, pidListener));
    }
    catch (RejectedExecutionException ree)
    {
      // Thrown when the executor was shut down in onStop. No loader runs and the state stays
      // LOADING.
      Log.info("MultiEventPickerTiledAll_F", "Unable to submit tasks to executor");
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }

  @Override
  public void onRowsLoaded(int index, List<TileRow> loadedRows)
  {
    // Sets the rows on the corresponding adapter
    if (index == 0)
    {
      getFirstAdapter(getAppContext()).setRows(loadedRows);
    }
    else if (index == 1)
    {
      getSecondAdapter(getAppContext()).setRows(loadedRows);
    }

    // Wraps up
    pendingLoads.remove(pendingLoads.indexOf(index));
    // The state becomes SUCCESS only after both sections have delivered rows.
    if (pendingLoads.isEmpty())
    {
      state = AbsMultiEventPicker_F.State.SUCCESS;
    }

    updateStatusIndicator();
  }
}
