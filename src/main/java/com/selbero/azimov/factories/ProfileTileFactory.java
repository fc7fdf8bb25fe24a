package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.ProfileTile;

import java.util.List;

/**
 * A factory interface that will take care of create the list of profile tiles to display.
 */
public interface ProfileTileFactory {

    /**
     * Get all the tiles that should go into the profile view/my site view.
     *
     * @return a list of profile tiles
     */
    public List<ProfileTile> getProfileTiles();
}
