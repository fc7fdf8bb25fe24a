/*
 * Hosts an ad image switcher above a list with a shared empty view, and forwards list calls such
 * as adapter, headers, selection and clicks to the inner list. The constructor inflates the
 * layout, finds its children, adds a blank spacer header and creates the AdController, passing
 * this view as observer. When the controller reports an ad height through onAdChanged, the spacer
 * and the empty view's top padding are resized to that height. A quick-return scroll listener is
 * then installed that moves the switcher and pauses or resumes ad rotation. pauseAds, resumeAds
 * and detaching from the window stop or start the controller.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.lang.ref.WeakReference;

public class AzimovAdListView<T extends BaseAdapter> extends RelativeLayout implements AdControllerObserver {

  private ListView listView;
  protected T adapter;
  /**
   * Blank spacer added as the list's first header; its height is set to the ad height so the first
   * real row starts below the ad.
   */
  private View headerView;
  /**
   * Created in init with the "empty" tag; loadAd hands the real tag to it later.
   */
  protected AdController adController;
  private ImageSwitcher imageSwitcher;
  /**
   * Replaced by setEmptyView(EmptyView); setEmptyVisible, setEmptyState and the ad padding always
   * act on the current value.
   */
  private EmptyView emptyView;

  public AzimovAdListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void setSelection(final int position) {
    listView.setSelection(position);
  }

  public void removeHeader(final View header) {
    listView.removeHeaderView(header);
  }

  public AzimovAdListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void addHeaderNotSelectable(final View header) {
    listView.addHeaderView(header, null, false);
  }

  public void addHeader(final View header) {
    listView.addHeaderView(header);
  }

  public AzimovAdListView(Context context) {
    super(context);
    init(context);
  }

  public void pauseAds() {
    adController.stop();
  }

  public void loadAd(String tag) {
    // Logs this view's own tag from getTag(); the tag parameter is what goes to the controller.
    Log.debug("AzimovAdListView", "Tag: " + getTag());
    adController.load(tag);

  }

  public T getAdapter() {
    return adapter;
  }

  /**
   * Whether a long press starts the list's modal (multiple) selection
   */
  public void setModalClickEnabled(boolean enabled) {
    // MULTIPLE_MODAL lets a long press start a multi-select action mode; NONE turns selection off.
    listView.setChoiceMode(enabled ? AbsListView.CHOICE_MODE_MULTIPLE_MODAL : AbsListView.CHOICE_MODE_NONE);
  }

  public void resumeAds() {
    adController.start();
  }

  private void initViews(Context context) {
    imageSwitcher = (ImageSwitcher) findViewById(R.id.is_switcher);

    headerView = new View(context);
    listView = (ListView) findViewById(R.id.lv_list);
    emptyView = (EmptyView) findViewById(R.id.empty);
  }

  private void configureList() {
    listView.setEmptyView(emptyView);
    // Added during construction, before any setAdapter call, so the spacer sits above every
    // adapter row.
    listView.addHeaderView(headerView);
  }

  protected void init(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot is true, so the inflated children become children of this layout, which lets
    // the findViewById calls in initViews find them.
    inflater.inflate(R.layout.layout_list_view_with_ad, this, true);

    initViews(context);
    configureList();
    final String NO_TAG = "empty";
    // Built last because it needs the imageSwitcher found in initViews and this view as its
    // observer.
    adController = new AdController(NO_TAG, imageSwitcher, this);
  }

  /**
   * Wrapper for adapter; use {@link #getAdapter()} to get an instance of the actual underlying
   * {@link BaseAdapter}.
   */
  public void setAdapter(T adapter) {
    this.adapter = adapter;
    listView.setAdapter(adapter);
  }

  @Override
  public void onAdChanged(final int height) {
    // post runs the update from the UI thread's queue, so the layout changes happen on the main
    // thread whichever thread reports the new height.
    headerView.post(new Runnable() {
      @Override
      public void run() {
        // Update the header/quickreturn height to ad height
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // Keeps the empty-state content from sitting under the ad, e.g. a 120-pixel ad gives 120
        // pixels of top padding.
        emptyView.setPadding(0, height, 0, 0);

        // Update the listView gadget
        listView.setOnScrollListener(new AdQuickReturnListViewOnScrollListener(adController, imageSwitcher, -height));
      }
    });
  }

  /**
   * Wrapper for {@link ListView#setOnItemClickListener(AdapterView.OnItemClickListener)}
   */
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    listView.setOnItemClickListener(listener);
  }

  public int getFirstVisiblePosition() {
    if (listView != null) {
      return listView.getFirstVisiblePosition();
    } else {
      // Returns 0 when there is no list to ask.
      return 0;
    }
  }

  /**
   * Wrapper for {@link ListView#setEmptyView(View)}
   */
  public void setEmptyView(EmptyView emptyView) {
    this.emptyView = emptyView;
    listView.setEmptyView(this.emptyView);
  }

  public void setEmptyVisible(boolean visible) {
    int visibility = ViewUtil.toVisibility(visible);
    emptyView.setVisibility(visibility);
  }

  /*
   * Sets passed in View within the empty view
   */
  public void setEmptyView(View emptyView) {
    // Adds the given view as a child of the current EmptyView rather than replacing it; an
    // EmptyView argument selects the other overload instead.
    this.emptyView.addView(emptyView);
  }

  /**
   * Wrapper for {@link EmptyView#setState(int)}
   */
  public void setEmptyState(int stateError) {
    this.emptyView.setState(stateError);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops ads before the view leaves the window; onAttachedToWindow does not restart them, so
    // resumeAds is needed after reattaching.
    adController.stop();
    super.onDetachedFromWindow();
  }

  /**
   * Static and holding only a weak reference, so the listener kept by the list does not keep the
   * controller reachable.
   */
  private static class AdQuickReturnListViewOnScrollListener extends QuickReturnListViewOnScrollListener {
    private final WeakReference<AdController> controllerRef;

    public AdQuickReturnListViewOnScrollListener(AdController adController, View imageSwitcher, int translation) {

      super(QuickReturnType.HEADER, imageSwitcher, translation, null, 0);
      this.controllerRef = new WeakReference<AdController>(adController);
    }

    @Override
    public void onQuickReturnChanged(QuickReturnType type, boolean showMag) {
      super.onQuickReturnChanged(type, showMag);

      AdController ad = controllerRef.get();

      // Only header changes matter: shown resumes ad rotation, hidden pauses it, and nothing
      // happens once the controller has been collected.
      if (type == QuickReturnType.HEADER && ad != null) {
        if (showMag) {
          ad.resumeRotation();
        } else {
          ad.pauseRotation();
        }
      }
    }
  }
}
