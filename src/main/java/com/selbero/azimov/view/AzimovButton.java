/*
 * Button that applies the app's shared custom font in each of its four constructors, skipping it
 * when drawn in the layout editor's edit mode.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.util.CustomFont;

public class AzimovButton extends AppCompatButton {

  public AzimovButton(Context context) {
    super(context);

    if (!this.isInEditMode()) {
      CustomFont customFont = CustomFont.getInstance(context);
      customFont.applyCustomFont2(this);

    }
  }

  public AzimovButton(Context context, Typeface type) {
    super(context);
    // The given typeface is set first, so applyCustomFont2 runs after it and has the last word on
    // the font.
    setTypeface(type);
    if (!this.isInEditMode()) {
      CustomFont customFont = CustomFont.getInstance(context);
      customFont.applyCustomFont2(this);

    }
  }

  public AzimovButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (!this.isInEditMode()) {
      CustomFont customFont = CustomFont.getInstance(context);
      customFont.applyCustomFont2(this);
    }

  }

  public AzimovButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (!this.isInEditMode()) {
      CustomFont customFont = CustomFont.getInstance(context);
      customFont.applyCustomFont2(this);
    }

  }
}
