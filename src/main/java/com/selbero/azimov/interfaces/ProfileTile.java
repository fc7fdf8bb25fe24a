package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Interface for profile tile
 */
public interface ProfileTile {

    /**
     * Get title of tile
     *
     * @return String
     */
    String getTitle();

    /**
     * Set the minimum height of the tile, in dp
     *
     * @param height int
     */
    void setHeight(int height);

    /**
     * Get the text of the tile's badge
     *
     * @param context Context
     * @return String
     */
    String getBadgeText(Context context);

    /**
     * Get the drawable resource id of the tile's icon, 0 for none
     *
     * @return int
     */
    int getIconRes();

    /**
     * Require an activated attendee before a click navigates
     *
     * @param requiresActivation boolean
     */
    void setRequiresActivation(boolean requiresActivation);

    /**
     * Get the number of grid columns the tile spans
     *
     * @return int
     */
    int getColumnSpan();

    /**
     * Indicate if the button is available
     * for a given context
     *
     * @param context Context
     * @return boolean
     */
    boolean isAvailable(Context context);

    /**
     * Create click listener for tile
     * Only valid when tile is attached to an activity
     *
     * @param activity FragmentActivity
     * @return OnClickListener
     */
    View.OnClickListener createClickListener(FragmentActivity activity);

    /**
     * Check if tile shows a badge
     * @return boolean
     */
    boolean hasBadge();

    /**
     * Get background of the tile
     * @return Drawable
     */
    Drawable getBackground();

    /**
     * Set the number of grid columns the tile spans
     * @param columnSpan int
     */
    void setColumnSpan(int columnSpan);

    /**
     * Get the minimum height of the tile, in dp
     * @return int
     */
    int getHeight();

    /**
     * Set the drawable name of the tile's icon
     * @param iconName String
     */
    void setIconName(String iconName);

    /**
     * Set text color of tile
     * @param textColor int
     */
    void setTextColor(int textColor);

    /**
     * Get text color of the tile
     * @return int
     */
    int getTextColor();

}
