/*
 * Represents a data object that cannot be favorited. The reason is the user data count captured
 * when it is built. Clicking shows a snackbar explaining why, and toggling changes nothing. A
 * negative count selects a configured reason message. Other counts show the sync alert text only
 * when the validation dialog is enabled in configuration.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.FavoriteView;

public class UnfavoritableFavorite extends BaseFavorite {

    // reason to be shown
    private final int reasonCode;

    public UnfavoritableFavorite(DataObject dataObject) {
        super(dataObject);
        // Captured once here, so later changes to the data object's count do not change the
        // message.
        this.reasonCode = dataObject.getUserDataCount();
    }

    @Override
    protected int getIconResId() {
        return R.drawable.btn_unfavoritable;
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertMessage;
                // Negative codes carry the reason, and each is passed to the configuration to
                // choose its message.
                if (reasonCode < 0) {
                    alertMessage = CONFIG.unfavoritableOnFavoriteMessage(reasonCode);
                } else {
                    if (CONFIG.favoriteSyncFavoritableValidationDialog()) {
                        alertMessage = SEMANTICS.favoritableSyncAlertMessage();
                    } else {
                        // An empty message means the click shows nothing.
                        alertMessage = "";
                    }
                }

                // The snackbar appears only for a non-empty message.
                if (!TextUtils.isEmpty(alertMessage)) {
                    IActionableAlertBuilder bldr = AlertUtil.newSnackbarBuilder(v);
                    bldr.setText(alertMessage);
                    bldr.show();
                }
            }
        };
    }

    @Override
    public FavoriteStatus toggle(Favorite.ToggleListener listener, Activity activity, int source) {
        // don't change anything on toggle
        return loadStatus();
    }

    @Override
    public String getAddConflictMessage() {
        // Empty because a toggle never changes anything here.
        return "";
    }

    @Override
    public String getRemoveConflictMessage() {
        return "";
    }
}
