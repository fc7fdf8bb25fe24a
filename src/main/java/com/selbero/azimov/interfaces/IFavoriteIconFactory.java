package com.selbero.azimov.interfaces;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

/**
 * The factory to create non-default icons
 */

public interface IFavoriteIconFactory {

    /**
     * Get the icon resource id for the status
     *
     * @param status the status
     * @return the id
     */
    int getIconRes(FavoriteStatus status, DataObject dataObject);
}
