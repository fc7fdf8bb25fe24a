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
     * Set title of the tile
     *
     * @param titleRes int
     */
    void setTitleRes(int titleRes);

    /**
     * Get description (secondary title) for the tile
     *
     * @param context Context
     * @return String
     */
    String getDescription(Context context);

    /**
     * Get the priority of the tile
     *
     * @return int
     */
    int getPriority();

    /**
     * Allow the tile to be shown based on
     * visibility rules or feature settings
     *
     * @param visible boolean
     */
    void setVisible(boolean visible);

    /**
     * Get the secondary color for the tile
     *
     * @return int
     */
    int getColor2();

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
     * Check if tile is selected
     * @return boolean
     */
    boolean isSelected();

    /**
     * Get icon of the tile
     * @return Drawable
     */
    Drawable getIcon();

    /**
     * Set icon for the tile
     * @param iconRes int
     */
    void setIconRes(int iconRes);

    /**
     * Get ID of the icon for the tile
     * @return int
     */
    int getIconRes();

    /**
     * Set subtitle of the tile (override the description)
     * @param subtitle String
     */
    void setSubtitle(String subtitle);

    /**
     * Set order of tile
     * @param order int
     */
    void setOrder(int order);

    /**
     * Get order of the tile
     * @return int
     */
    int getOrder();

}
