/*
 * ListView that can stop claiming touch gestures and that reports every scroll change to one
 * optional listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AzimovListView extends ListView {

  public interface OnScrollChangedListener {
    void onScrollChanged();
  }

  private OnScrollChangedListener scrollChangedListener;
  private boolean scrollEnabled = true;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning false means the list never takes over a gesture from its child views, so drags
    // that start on a child do not scroll the list.
    if (!scrollEnabled) {
      return false;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    // Called after the superclass updates its scroll state, with no offsets passed on.
    if (scrollChangedListener != null) {
      scrollChangedListener.onScrollChanged();
    }
  }

  public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    this.scrollChangedListener = listener;
  }

  public void setScrollEnabled(boolean enabled) {
    scrollEnabled = enabled;
  }

  public AzimovListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AzimovListView(Context context) {
    super(context);
  }

  public AzimovListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }
 }
