package com.selbero.azimov.view;

import android.app.Activity;
import android.widget.MediaController;

public class AzimovMediaController extends MediaController {

  public AzimovMediaController(final Activity activity) {
    super(activity);
  }

  @Override
  public void hide() {
    // Controls stay visible; use hideControls() to hide them
  }

  /**
   * The only way to hide the controls, since hide() does nothing.
   */
  public void hideControls() {
    super.hide();
  }
}
