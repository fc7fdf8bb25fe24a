/*
 * Image view whose setImageResource catches OutOfMemoryError instead of crashing, requesting
 * garbage collection and logging the error.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.util.Log;

public class AzimovImageView extends AppCompatImageView {

  public AzimovImageView(Context context) {
    super(context);
  }

  @Override
  public void setImageResource(int resId) {
    try {
      super.setImageResource(resId);
    }
    catch(OutOfMemoryError e) {
      // System.gc only asks the runtime to collect; the failed image is not retried.
      System.gc();
      Log.error("AzimovImageView", "OutOfMemoryError", e);
    }
  }

  public AzimovImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public AzimovImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

}
