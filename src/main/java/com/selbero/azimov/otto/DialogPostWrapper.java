/*
 * Pairs a dialog fragment with a string tag so both can be passed around as one object.
 */
package com.selbero.azimov.otto;

import androidx.fragment.app.DialogFragment;

public class DialogPostWrapper {

  public final DialogFragment dialog;
  public final String tag;

  public DialogPostWrapper(DialogFragment dialog, String tag) {
    this.dialog = dialog;
    this.tag = tag;
  }


}
