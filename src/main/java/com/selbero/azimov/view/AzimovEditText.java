/*
 * EditText that applies the shared custom font after each constructor, but only outside edit mode
 * and only when CONFIG.edittextUseCustomFont() returns true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.util.CustomFont;

public class AzimovEditText extends AppCompatEditText {

  private void applyCustomFont(Context context){

    // Both checks must pass; either one failing leaves the inherited font unchanged.
    if (!this.isInEditMode() && CONFIG.edittextUseCustomFont()) {
      CustomFont customFont = CustomFont.getInstance(context);
      customFont.applyCustomFont2(this);
    }

  }

  public AzimovEditText(Context context) {
    super(context);

    applyCustomFont(context);
  }

  public AzimovEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    applyCustomFont(context);
  }

  public AzimovEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    applyCustomFont(context);

  }
}
