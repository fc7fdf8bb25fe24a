/*
 * Radio button with only a Context constructor, applying the shared custom font unconditionally,
 * without an edit-mode check.
 */
package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.util.CustomFont;

public class AzimovRadioButton extends AppCompatRadioButton {

  public AzimovRadioButton(Context context) {
    super(context);

    CustomFont customFont = CustomFont.getInstance(context);
    customFont.applyCustomFont2(this);
  }

}
