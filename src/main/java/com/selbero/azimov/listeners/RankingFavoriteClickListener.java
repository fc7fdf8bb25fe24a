/*
 * Favorite click handling that, before the normal favorite toggle, shows a one-time ranking popup
 * when an unfavorited item is tapped. The popup is gated by a configuration flag and by a global
 * preference that is cleared once it has been shown, so it appears at most once while that
 * preference is kept.
 */
package com.selbero.azimov.listeners;

import com.selbero.azimov.R;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FavoriteView;

public class RankingFavoriteClickListener extends AzimovFavoriteClickListener {

    public RankingFavoriteClickListener(Favorite favorite, FragmentActivity fa, FavoriteView favoriteView) {
        super(favorite, fa, favoriteView);
    }

    /**
     * Show the ranking popup the first time
     */
    private void showRankingPopup() {
        if (CONFIG.favoriteDegreeShowPopup()) {
            PrefsGlobal prefs = PrefsGlobal.getInstance();
            // Defaults to true, so the popup shows until the flag is saved as false below.
            if (prefs.getBoolean("RANKING_POPUP_firsttime", true)) {
                LinearLayout view = new LinearLayout(activity);
                view.setOrientation(LinearLayout.VERTICAL);
                // 10 dp of padding, converted to pixels for the current screen density.
                int padding = Util.dipToPixels(10);
                view.setPadding(padding, padding, padding, padding);
                view.setBackgroundColor(Color.WHITE);

                ImageView popupView = new ImageView(activity);
                Theme.DrawableBuilder db = Theme.DrawableBuilder.of(activity);
                db.setDefaultRes(R.drawable.favorite_degree_popup);
                popupView.setImageDrawable(db.build());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                view.addView(popupView, lp);

                AzimovTextView message = new AzimovTextView(activity);
                message.setText(activity.getString(R.string.favorite_ranking_popup_message));
                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                message.setGravity(Gravity.CENTER);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, Util.dipToPixels(10), 0, 0);
                view.addView(message, lp);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);
                // The dialog created here is not kept; show() below builds a new one that includes
                // the close button.
                builder.create();
                builder.setPositiveButton(R.string.close, null);
                builder.show();
                // Cleared right after showing, regardless of how the dialog is later dismissed.
                prefs.putBoolean("RANKING_POPUP_firsttime", false);
            }
        }
    }

    @Override
    protected void onFavoriteClick(View v) {
        // The status is read before the toggle, so the popup appears only for a tap that starts
        // from unfavorited; the toggle runs at once without waiting for the popup.
        if (favorite.getStatus() == FavoriteStatus.UNFAVORITED) {
            showRankingPopup();
        }
        super.onFavoriteClick(v);
    }
}
