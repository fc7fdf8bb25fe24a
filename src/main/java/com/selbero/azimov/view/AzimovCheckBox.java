/*
 * CheckBox that applies the app's shared custom font in all three constructors; unlike
 * AzimovButton there is no edit-mode check, so it also runs in layout previews.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.selbero.azimov.util.CustomFont;

public class AzimovCheckBox extends AppCompatCheckBox {

  public AzimovCheckBox(Context context) {
    super(context);
    CustomFont customFont = CustomFont.getInstance(context);
    customFont.applyCustomFont2(this);
  }

  public AzimovCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    CustomFont customFont = CustomFont.getInstance(context);
    customFont.applyCustomFont2(this);
  }

  public AzimovCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    CustomFont customFont = CustomFont.getInstance(context);
    customFont.applyCustomFont2(this);
  }

}
