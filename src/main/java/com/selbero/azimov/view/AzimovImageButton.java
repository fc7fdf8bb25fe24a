/*
 * AppCompat image button with only a Context constructor and no added behavior.
 */
package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

public class AzimovImageButton extends AppCompatImageButton {

  public AzimovImageButton(Context context) {
    super(context);
  }
}
