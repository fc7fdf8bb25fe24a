/*
 * Implements a favorite toggle for voting items that refuses to favorite one when another
 * favorited voting item shares its first category name. Its toggle scans the stored favorite ids.
 * On a same-category voting match it shows a snackbar and returns the reloaded status unchanged.
 * Otherwise it may sync favorites and then calls updateFavorite. The voting display type and the
 * blocking message come from the constructor, which VotingFavoriteFactory supplies.
 */
package com.selbero.azimov.voting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.pojo.BaseFavorite;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.FavoriteView;

public class VotingFavorite extends BaseFavorite {

    private final String votingId;

    private final String votingMessage;

    public VotingFavorite(DataObject dataObject, String votingId, String votingMessage) {
        super(dataObject);
        this.votingId = votingId;
        this.votingMessage = votingMessage;
        // The key is fixed at "voting". The setKey override below forwards only non-empty keys, so
        // an empty or null key leaves the base key unchanged.
        setKey("voting");
    }

    @Override
    public void setKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            super.setKey(key);
        }
    }

    @Override
    public String getRemoveConflictMessage() {
        return SEMANTICS.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public String getAddConflictMessage() {
        return SEMANTICS.favoriteConflictAlertMessageFavorite();
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity fragmentActivity, final FavoriteView favoriteView) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap goes straight to toggle with a null listener.
                toggle(null, fragmentActivity, 2);
            }
        };
    }

    @Override
    protected int getIconResId() {
        // FAVORITED shows the filled star; any other status falls back to the empty star.
        switch (status) {
            case FAVORITED:
                return R.drawable.voting_star_1;
            case UNFAVORITED:
            default:
                return R.drawable.voting_star_0;
        }
    }

    @Override
    public FavoriteStatus toggle(Favorite.ToggleListener toggleListener, Activity activity, int conflictResolutionAlgorithm) {

        // Only adding is checked; removing a favorite never meets the voting restriction.
        if (status == FavoriteStatus.UNFAVORITED) {
            // The ids form a comma-separated list, and each is parsed as a long. For example,
            // "12,40" builds Index 12 and Index 40 and compares both.
            String myFavorites = IndexFavorites.getLookupColumns();
            if (!TextUtils.isEmpty(myFavorites)) {
                for (String colId : myFavorites.split(",")) {
                    Index index = new Index(Long.parseLong(colId));
                    // Only the first comma-separated category counts: "Keynote,Day 1" compares as
                    // "Keynote".
                    String currentIndexCategoryName = dataObject.getCategoryNames().split(",")[0];

                    if (index.getDetailsDisplayType().equals(votingId)) {
                        String theIndexCategoryName = index.getCategoryNames().split(",")[0];
                        if (theIndexCategoryName.equals(currentIndexCategoryName)) {
                            //showing alert notifying that you can't favorite voting presentations
                            IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(activity);
                            if (builder != null) {
                                builder.setText(votingMessage);
                                builder.show();
                            }
                            // Returns the freshly loaded status instead of changing it, so the
                            // item stays unfavorited.
                            return loadStatus();
                        }
                    }

                }
            }
        }

        // Runs before updateFavorite, and only when there is a sync account and favorite sync is
        // configured.
        if (AttendeeApi.getInstance().hasSyncAccount() && FavoriteSyncApi.getInstance().isFavoriteSyncConfigured()) {
            FavoriteSyncApi.getInstance().syncFavorites(null);
        }

        return updateFavorite();
    }
}
