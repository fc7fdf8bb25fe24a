package com.selbero.azimov.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.tile.BadgeTile;

/**
 * A profile tile view holder that is able to show a badge with information
 */
public class BadgeTileViewHolder extends ProfileTileViewHolder {
    public static final int badgeTileLayout = R.layout.my_profile_tile_with_badge;
    private final TextView badgeCountView;
    private final ImageView badgeBackgroundView;
    // This will only be populated if this is a badge
    private BadgeTile badgeTile;

    /**
     * Constructor
     *
     * @param activity       the activity
     * @param itemMainLayout the layout view
     */
    public BadgeTileViewHolder(FragmentActivity activity, View itemMainLayout) {
        super(activity, itemMainLayout);

        // The layout must contain my_profile_tile_badge and img_badge_background; if either id is
        // missing, the field is null and bind throws when it sets the badge.
        badgeCountView = itemMainLayout.findViewById(R.id.my_profile_tile_badge);
        badgeBackgroundView = itemMainLayout.findViewById(R.id.img_badge_background);
    }

    /**
     * Bind item
     *
     * @param item the item
     */
    @Override
    public void bind(ProfileTile item) {
        // Let the parent handle the rest
        super.bind(item);

        // Callers must only bind BadgeTile items here. super.bind has already run when the cast
        // fails, so a wrong type leaves a half-bound row and a ClassCastException.
        this.badgeTile = (BadgeTile) item;

        // Set badge background
        badgeBackgroundView.setImageDrawable(this.badgeTile.getBadgeDrawable());

        // Update badge
        updateBadge();
    }

    /**
     * Update badge
     */
    public void updateBadge() {
        ProfileTile badge = this.badgeTile;

        // updateBadge may be called after unbind; badgeTile is then null and this does nothing.
        if (badge != null) {
            // Update text and text color
            badgeCountView.setText(badge.getBadgeText(Controller.getAppContext()));
            badgeCountView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.my_profile_tile_badge_count_textColor));
        }
    }

    @Override
    public void unbind() {
        super.unbind();

        // Cleared so a recycled holder never redraws the badge of a previous item before the next
        // bind.
        this.badgeTile = null;
    }
}
