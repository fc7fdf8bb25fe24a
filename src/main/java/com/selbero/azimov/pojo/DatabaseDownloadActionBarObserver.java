/*
 * Shows the database download progress in the circular progress bar of the action bar's custom
 * view. The constructor hides home, title and up. onProgress updates the bar on the main looper
 * and restores those three at 100 or above. onMessage hides the bar and shows a retry icon.
 * Clicking the icon shows the bar again and posts RetryDBDownload on the bus.
 */
package com.selbero.azimov.pojo;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RetryDBDownload;
import com.selbero.azimov.util.Util;

/**
 * Shows the database download progress in the action bar
 */
public class DatabaseDownloadActionBarObserver implements DatabaseProgressObserver {

  /**
   * Bound to the main looper, so onProgress can be called from any thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private ActionBar actionBar;
  private ProgressBar progressBar;

  public DatabaseDownloadActionBarObserver(ActionBar actionBar) {
    this.actionBar = actionBar;
    // The action bar must already have a custom view containing circular_progress, otherwise
    // construction fails.
    this.progressBar = (ProgressBar) actionBar.getCustomView().findViewById(R.id.circular_progress);
    this.actionBar.setDisplayShowHomeEnabled(false);
    this.actionBar.setDisplayShowTitleEnabled(false);
    this.actionBar.setDisplayHomeAsUpEnabled(false);
  }

  @Override
  public void onProgress(final int progress) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        progressBar.setProgress(progress);
        // Any value of 100 or more counts as finished. The custom view is hidden and the normal
        // action bar items come back.
        if (progress >= 100) {
          actionBar.setDisplayShowCustomEnabled(false);
          actionBar.setDisplayShowHomeEnabled(true);
          actionBar.setDisplayShowTitleEnabled(true);
          actionBar.setDisplayHomeAsUpEnabled(true);
        }
      }
    });
  }

  @Override
  public void onMessage(String message) {
    Util.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        progressBar.setVisibility(View.GONE);
        ImageView icon =
            (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_icon);

        // When the custom view has no action_bar_icon, no retry control appears and the progress
        // bar stays hidden.
        if (icon != null) {
          icon.setVisibility(View.VISIBLE);

          icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              v.setVisibility(View.GONE);
              progressBar.setVisibility(View.VISIBLE);
              RetryDBDownload downloadRetry = new RetryDBDownload();
              BusProvider.post(downloadRetry);
            }
          });
        }
      }
    });
  }
}
