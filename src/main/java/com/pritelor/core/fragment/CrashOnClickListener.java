/*
 * Shared, stateless click listener whose onClick throws through Debug_Fragment.throwCrash, so a
 * single INSTANCE serves every button.
 */
package com.pritelor.core.fragment;

import android.view.View;

public final class CrashOnClickListener implements View.OnClickListener {
  public static final CrashOnClickListener INSTANCE = new CrashOnClickListener();

  private CrashOnClickListener() {}

  @Override public final void onClick(View view) {
    Debug_Fragment.throwCrash(view);
  }
}
