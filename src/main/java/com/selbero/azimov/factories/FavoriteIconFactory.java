package com.selbero.azimov.factories;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.model.DataObject;

/**
 * This class is responsible for providing the favorite related icons depending on the
 * {@link com.selbero.azimov.enums.FavoriteStatus}
 */
public class FavoriteIconFactory implements IFavoriteIconFactory {

    /**
     * Called by a view or adapter to get the resource id of the icon for the given favorite status
     */
    @Override
    public int getIconRes(FavoriteStatus favoriteStatus, DataObject dataObject) {
        // Only FAVORITED gets the btn_favorite_1 icon. Every other status, including PENDING and
        // HIDDEN, gets btn_favorite_0. A null status throws NullPointerException from the switch.
        switch (favoriteStatus) {
            case FAVORITED:
                return R.drawable.btn_favorite_1;
            default:
                return R.drawable.btn_favorite_0;
        }
    }
}
