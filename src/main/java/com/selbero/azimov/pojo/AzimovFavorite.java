/*
 * Favorite for Azimov data objects that supplies the favorite and unfavorite conflict texts and
 * its own click listener. toggle decides from an action code whether to call updateFavorite. It
 * then reports the resulting favorited flag to the optional listener and sends analytics through
 * trackFavorite.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.listeners.AzimovFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

public class AzimovFavorite extends BaseFavorite {

  public AzimovFavorite(DataObject dataObject) {
    super(dataObject);
  }

  @Override
  public String getAddConflictMessage() {
    return SEMANTICS.favoriteConflictAlertMessageFavorite();
  }

  @Override
  public String getRemoveConflictMessage() {
    return SEMANTICS.favoriteConflictAlertMessageUnfavorite();
  }

  @Override
  public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
    return new AzimovFavoriteClickListener(this, activity, view);
  }

  @Override
  public FavoriteStatus toggle(final Favorite.ToggleListener toggleListener, Activity activity, int action) {

    FavoriteStatus status;
    // Action 2 always runs updateFavorite, whatever the stored status.
    if (action == 2) {
      status = updateFavorite();
    } else {
      // For other actions the stored status is read first. The update is skipped when action 1
      // meets FAVORITED or action 0 meets UNFAVORITED. For example, action 1 with UNFAVORITED
      // stored runs updateFavorite, while action 1 with FAVORITED keeps the status and only
      // notifies and tracks.
      status = loadStatus();
      if ((status != FavoriteStatus.FAVORITED || action != 1) &&
          (status != FavoriteStatus.UNFAVORITED || action != 0)) {
        status = updateFavorite();
      }
    }

    if (toggleListener != null) {
      toggleListener.onToggled(status == FavoriteStatus.FAVORITED);
    }
    trackFavorite(dataObject, status);

    return status;
  }

}
