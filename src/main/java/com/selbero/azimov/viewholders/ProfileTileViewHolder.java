/*
 * Binds one ProfileTile onto a recycler row. The constructor looks up the title and icon views
 * once, bind copies height, background, click handling, title and icon from the tile, and unbind
 * drops the click listener. BadgeTileViewHolder calls both through super, so these steps run
 * before its own badge work.
 */
package com.selbero.azimov.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * A view holder implementation for profile tiles
 */
public class ProfileTileViewHolder extends RecyclerView.ViewHolder {
    public static final int tileLayout = R.layout.my_profile_tile;
    private final TextView titleView;
    private final ImageView iconView;
    private FragmentActivity activity;

    /**
     * Constructor
     *
     * @param activity       the activity
     * @param itemMainLayout the layout view
     */
    public ProfileTileViewHolder(FragmentActivity activity, View itemMainLayout) {
        super(itemMainLayout);

        this.activity = activity;

        titleView = itemMainLayout.findViewById(R.id.my_profile_tile_title);
        iconView = itemMainLayout.findViewById(R.id.my_profile_tile_icon);
    }

    /**
     * Bind item
     *
     * @param item the item
     */
    public void bind(ProfileTile item) {
        // Set height
        itemView.setMinimumHeight(Util.dipToPixels(item.getHeight()));

        // Set background
        Reflect.setBackground(itemView, item.getBackground());

        // Bind
        itemView.setOnClickListener(item.createClickListener(this.activity));

        // Update title
        titleView.setText(item.getTitle());
        titleView.setTextColor(item.getTextColor());

        // Check for an icon
        int iconRes = item.getIconRes();
        // An icon resource of 0 means the tile has no icon, so the view is collapsed with GONE
        // rather than left showing the image of a previously bound tile.
        if (iconRes != 0) {
            iconView.setVisibility(View.VISIBLE);
            // Set properly
            try {
                iconView.setImageResource(iconRes);
            } catch (Exception e) {
                // A failed image set is only logged, and the icon view stays VISIBLE with whatever
                // it held before.
                Log.infoFor(this, "Weird image view error", e);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Unbinds the click listener
     */
    public void unbind() {
        // Without this, a recycled row keeps the previous tile's click listener until it is bound
        // again.
        itemView.setOnClickListener(null);
    }
}
