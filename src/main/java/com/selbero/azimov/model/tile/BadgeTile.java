package com.selbero.azimov.model.tile;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.interfaces.ProfileTile;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public interface BadgeTile extends ProfileTile {
    /**
     * Returns the circle drawn behind the tile's badge text.
     */
    public Drawable getBadgeDrawable();

}
