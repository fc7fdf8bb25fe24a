/*
 * LinearLayout that calls one optional listener after every size change, once the superclass has
 * handled it; the listener receives no sizes.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AzimovLinearLayout extends LinearLayout {

  private OnSizeChangedListener sizeChangedListener;

  public AzimovLinearLayout(Context context) {
    super(context);


  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // No listener set means size changes are handled only by the superclass.
    if(sizeChangedListener != null) {
      sizeChangedListener.onResized();
    }
  }

  public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
    this.sizeChangedListener = sizeChangedListener;
  }

  public AzimovLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public interface OnSizeChangedListener {
    void onResized();
  }
}
