/*
 * Base fragment for tiled event lists built on a MergeAdapter: addItems puts a banner wrapper
 * first, and subclasses append TiledPidAdapter sections after it. A subclass hands a Cursor to a
 * TileLoader on the two-thread executor; the loader groups records into a header row plus
 * PidTileRows of one or two tiles, closes the cursor, and posts the rows through the Handler to a
 * TileLoaderListener. The listener sets them on an adapter, whose getView lets each TileRow render
 * into a horizontal LinearLayout. The executor is shut down in onStop and replaced in onStart, so
 * loaders must be submitted while the fragment is started.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsMultiEventPicker_F;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.MultiEventCatalogUtil;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tiled view base fragment.
 * 
 */
public abstract class MultiEventPickerTiledBase_F extends AbsMultiEventPicker_F
{
  /**
   * Built lazily by getConfiguration.
   */
  private MultiEventConfiguration configuration;
  /**
   * Two threads let the featured and remaining-event loaders of the all-events tab run at the same
   * time.
   */
  protected ExecutorService executor = Executors.newFixedThreadPool(2);
  /**
   * Created with the fragment, so loader results are posted to the looper of the thread that
   * constructed it.
   */
  protected Handler handler = new Handler();

  @Override
  protected void styleList()
  {
    super.styleList();

    // The list background comes from the multi-event configuration.
    Reflect.setBackground(getListView(), getConfiguration().getBackground());
  }

  /**
   * Add the banner section to the merge adapter.
   */
  protected void addBannerSection(Context context, MergeAdapter merge)
  {
    // The wrapper is added to the merge adapter straight away, so the banner slot sits above the
    // tiles even before any banner has loaded.
    RelativeLayout wrapper = new RelativeLayout(getActivity());
    merge.addView(wrapper);
    loadBanner(context, wrapper);
  }

  /**
   * Gets the {@link MultiEventConfiguration} for this activity
   */
  protected MultiEventConfiguration getConfiguration()
  {
    // Created once, from the application context.
    if (configuration == null)
    {
      configuration = new MultiEventConfiguration(getAppContext());
    }

    return configuration;
  }

  /**
   * Gets the desired tile height in pixels for the current device and
   * multi-event configuration
   */
  protected int getTileHeight()
  {
    // The configuration supplies separate tile heights for tablets and other devices.
    return getConfiguration().getTileHeight(Util.isTablet());
  }
  
  /**
   * Gets the current orientation of the activity
   */
  protected int getOrientation()
  {
    // With no activity attached, portrait is assumed.
    return getActivity() != null ? getActivity().getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
  }

  /**
   * Gets the width that tiles should be for the current orientation and
   * {@link MultiEventConfiguration}
   */
  protected int getTileWidth()
  {
    // Worked example: a first screen-size value of 1080 and padding 20 give (1080 - 40) / 1 = 1040
    // in portrait and 1040 / 2 = 520 in landscape, matching the two landscape columns of the
    // loader.
    return (Util.getScreenSize(getAppContext()).first - (getConfiguration().getTilePadding() * 2))
        / (getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // A shut-down pool cannot accept work again, so a new one replaces it when the fragment
    // restarts.
    if (executor.isShutdown())
    {
      executor = Executors.newFixedThreadPool(2);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();

    // Queued loaders may still finish, but a fixed thread pool rejects new tasks after shutdown
    // with a RejectedExecutionException.
    executor.shutdown();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Hide the divider
    Drawable white = getResources().getDrawable(R.drawable.transparent);
    // A transparent divider keeps tile rows visually joined.
    getListView().setDivider(white);

    // The state stays LOADING until a loader listener reports success or failure.
    state = State.LOADING;
    updateStatusIndicator();
  }

  @Override
  public void addItems(Context context, MergeAdapter merge)
  {
    // Subclasses call this first so the banner comes before their tile adapters.
    addBannerSection(context, merge);
  }

  @Override
  public void onInitState(Bundle savedInstanceState)
  {
    super.onInitState(savedInstanceState);

    // Loaders created later receive this listener for tile taps, so it must be set before any
    // loader is built.
    pidListener = new MultiEventPidSelectedListener(getActivity());
  }

  @Override
  public void onRequestSuccess(Context context, String result)
  {
    // A fetched feed is stored in the cache that the tile queries read from.
    MultiEventCatalogUtil.cacheFeed(context, result);
  }

  /**
   * Loads banners for the multi-event picker into the view group provided
   */
  private void loadBanner(final Context context, final RelativeLayout wrapper)
  {
    new MultiEventBannerLoader(context).loadBanners(Model.getAppCode(context), new MultiEventBannerLoader.Callback() {

      @Override
      public void onLoaded(MultiEventBannerLoader.LoadBannerResult result)
      {
        // Seconds are multiplied by 1000 to give milliseconds, so a 3 second duration becomes
        // 3000.
        showBanners(wrapper, result.getBanners(), (long) (result.getDurationSec() * 1000l), (long) (result.getAnimationSec() * 1000l));
      }

      // On failure the wrapper simply stays empty.
      @Override
      public void onFailure()
      {
      }
    });
  }

  /**
   * Shows the list of banners in a slide show
   */
  private void showBanners(final RelativeLayout layout, final List<IBanner> banners, final long duration,
      final long animation)
  {
    // A detached fragment, or one with no activity to post to, has its banners dropped.
    final Activity activity = getActivity();
    if (activity != null && !isDetached())
    {
      // Views are touched only on the UI thread, whichever thread the banner callback arrives on.
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run()
        {
          // Clearing first keeps a repeated load from stacking a second gallery.
          layout.removeAllViews();

          // We could be trying to load a blank banner, if so, just return here
          if (banners.size() <= 0)
          {
            return;
          }

          AdGallery adGallery = new AdGallery(MultiEventPickerTiledBase_F.this, banners, duration, animation);
          RelativeLayout.LayoutParams params = null;
          if (Util.isLandscape())
          {
            Pair<Integer, Integer> dimensions = Util.getScreenSize(getAppContext());
            // In landscape the gallery is sized from the screen: a 1920 by 1080 pair gives 1280 by
            // 432.
            params = new RelativeLayout.LayoutParams((int) (dimensions.first / 1.5), (int) (dimensions.second / 2.5));
          }
          else
          {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          }
          // Both rules centre the gallery inside the wrapper.
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
          params.addRule(RelativeLayout.CENTER_VERTICAL);
          layout.addView(adGallery, params);
        }

      });
    }
  }

  /**
   * List adapter with one item per TileRow; each item is a horizontal LinearLayout that the row
   * fills with its views.
   */
  protected static class TiledPidAdapter extends BaseAdapter
  {
    private Context context;
    private List<TileRow> rows;
    private int tileHeight;
    private int tileWidth;

    protected TiledPidAdapter(Context context, List<TileRow> rows, int tileHeight, int tileWidth)
    {
      super();
      this.context = context;
      this.rows = rows;
      this.tileHeight = tileHeight;
      this.tileWidth = tileWidth;
    }

    public void setRows(List<TileRow> rows)
    {
      // The given list is stored as it is, not copied. Invalidating makes the list view rebuild
      // every item from the new rows.
      this.rows = rows;
      notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
      return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
      return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      // The position doubles as the ID, so IDs are not stable across setRows.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      TileRow row = rows.get(position);
      LinearLayout parentLayout = null;

      // A reused layout is stripped of children, background and clickability, since header rows
      // set a background and clickable state that would otherwise carry over to tile rows.
      if (convertView == null || !(convertView instanceof LinearLayout))
      {
        parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
      }
      else
      {
        parentLayout = (LinearLayout) convertView;
        parentLayout.removeAllViews();
        parentLayout.setBackgroundResource(0);
        parentLayout.setClickable(false);
      }

      row.render(tileHeight, tileWidth, parentLayout, context);
      return parentLayout;
    }

  }

  /**
   * An implementation adds its views to the given horizontal parent and may style the parent
   * itself.
   */
  public interface TileRow
  {
    public void render(int tileHeight, int tileWidth, LinearLayout parent, Context context);
  }

  public static class HeaderTileRow implements TileRow
  {
    private final String title;

    public HeaderTileRow(String title)
    {
      this.title = title;
    }

    @Override
    public void render(int tileHeight, int tileWidth, LinearLayout parent, Context context)
    {
      // Each render reads a fresh configuration for the header styling.
      MultiEventConfiguration configuration = new MultiEventConfiguration(context);
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View sectionLayout = inflater.inflate(R.layout.multi_event_section_header, null);
      AzimovTextView textView = (AzimovTextView) sectionLayout.findViewById(R.id.section_title);
      // The title is upper-cased whenever the section header uppercase setting is on.
      textView.setText(configuration.isSectionHeaderTitleUppercase() ? title.toUpperCase() : title);
      textView.setTextColor(configuration.getSectionHeaderTitleColor());
      textView.setTextSize(configuration.getSectionHeaderTitleFont());
      textView.setGravity(configuration.getSectionHeaderTitleAlignment());
      int indent = configuration.getSectionHeaderTitleIndent();
      // The indent pads both left and right while the top and bottom padding are kept.
      textView.setPadding(indent, textView.getPaddingTop(), indent, textView.getPaddingBottom());
      // The same offset is used for the shadow's x and y.
      textView.setShadowLayer(configuration.getSectionHeaderTitleShadowRadius(), configuration.getSectionHeaderTitleShadowOffset(),
          configuration.getSectionHeaderTitleShadowOffset(), configuration.getSectionHeaderTitleShadowColor());

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      sectionLayout.setMinimumHeight(configuration.getSectionHeaderHeight());
      parent.addView(sectionLayout, params);
      parent.setVisibility(View.VISIBLE);
      // This styles the shared row layout itself, which is why the adapter resets the background
      // on reuse.
      Reflect.setBackground(parent, configuration.getSectionHeaderBackground());
      parent.setClickable(false);
    }
  }

  public static class PidTileRow implements TileRow
  {
    private final List<Pid> pids = new ArrayList<Pid>();
    private final int columns;
    private final OnPidSelectedListener listener;

    public void addPid(Pid pid)
    {
      this.pids.add(pid);
    }

    /**
     * Only the TileLoader in this class builds rows, with columns set by orientation.
     */
    private PidTileRow(int columns, OnPidSelectedListener listener)
    {
      this.columns = columns;
      this.listener = listener;
    }

    public boolean isFull()
    {
      // A row is full once it holds as many events as it has columns.
      return pids.size() >= columns;
    }

    @Override
    public void render(int tileHeight, int tileWidth, LinearLayout parent, Context context)
    {
      // Add all the Pids that are available
      for (Pid pid : pids)
      {
        PidTileView pidTileView = new PidTileView(context, pid, tileHeight, tileWidth, listener);
        parent.addView(pidTileView);
        pidTileView.buildView();
        // The tile's own layout params are copied with weight 1, so the tiles share the row width
        // equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pidTileView.getLayoutParams());
        params.weight = 1f;
        pidTileView.setLayoutParams(params);
      }

      // Fill out the rest of the row with invisible views if necessary
      if (!isFull())
      {
        // Example: in landscape a row holding 1 event gets 1 invisible placeholder, so that tile
        // keeps half the width instead of stretching.
        for (int i = 0, l = (columns - pids.size()); i < l; i++)
        {
          View placeholder = new View(context);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
          params.weight = 1f;
          placeholder.setLayoutParams(params);
          parent.addView(placeholder);
        }
      }
    }

  }

  /**
   * Runnable that turns a cursor of cached events into tile rows off the UI thread and reports
   * back through the handler, tagged with its index.
   */
  protected static class TileLoader implements Runnable
  {
    private final int index;
    /**
     * The header is added only when this title is non-empty and the cursor has at least one
     * record.
     */
    private final String nonEmptySectionTitle;
    private final Cursor cursor;
    private final int orientation;
    private final Handler resultHandler;
    private final TileLoaderListener listener;
    private final OnPidSelectedListener selectionListener;

    public TileLoader(int index, Cursor cursor, int orientation, Handler resultHandler, TileLoaderListener listener,
        OnPidSelectedListener selectionListener)
    {
      // Builds a loader that adds no section header.
      this(index, null, cursor, orientation, resultHandler, listener, selectionListener);
    }

    public TileLoader(int index, String nonEmptySectionTitle, Cursor cursor, int orientation, Handler resultHandler,
        TileLoaderListener listener, OnPidSelectedListener selectionListener)
    {
      this.index = index;
      this.nonEmptySectionTitle = nonEmptySectionTitle;
      this.cursor = cursor;
      this.orientation = orientation;
      this.resultHandler = resultHandler;
      this.listener = listener;
      this.selectionListener = selectionListener;
    }

    @Override
    public void run()
    {
      final List<TileRow> rows = new ArrayList<TileRow>();
      // A null cursor produces no rows and is reported as a failure for this index.
      if (cursor != null)
      {
        // Add a header for this section if the cursor is not empty
        if (cursor.getCount() > 0 && nonEmptySectionTitle != null && !nonEmptySectionTitle.isEmpty())
        {
          rows.add(new HeaderTileRow(nonEmptySectionTitle));
        }

        // Two tiles per row in landscape, one otherwise
        int columns = this.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        PidTileRow row = new PidTileRow(columns, this.selectionListener);
        // Example: 5 records in landscape give rows of 2, 2 and 1, with the last row padded by
        // render.
        while (cursor.moveToNext())
        {
          row.addPid(new Pid(cursor));

          // The single | evaluates both checks; a row is flushed when full or on the last record,
          // so a partial final row is not lost.
          if (row.isFull() | cursor.isLast())
          {
            rows.add(row);
            row = new PidTileRow(columns, this.selectionListener);
          }
        }

        // Add back to the calling thread
        resultHandler.post(new Runnable() {

          @Override
          public void run()
          {
            // Runs on the handler's thread, so the listener can update adapters directly; the
            // loader does not touch the row list after posting it.
            listener.onRowsLoaded(index, rows);
          }

        });

        // The rows are already built, so the cursor is closed on the worker thread once its
        // records are read.
        cursor.close();
      }
      else
      {
        resultHandler.post(new Runnable() {

          @Override
          public void run()
          {
            listener.onLoadFailed(index);
          }

        });
      }
    }

    /**
     * Both callbacks carry the loader's index so one listener can tell several loaders apart.
     */
    interface TileLoaderListener
    {
      void onRowsLoaded(int index, List<TileRow> rows);

      void onLoadFailed(int index);
    };
  }
}
