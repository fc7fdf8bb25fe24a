package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;

/**
 * Single-method factory, so implementations can be supplied as lambdas.
 */
public interface IFavoriteFactory {
    /**
     * Create a favorite from the {@link com.selbero.azimov.model.DataObject}
     *
     * @param dataObject a data object
     * @return a {@link com.selbero.azimov.interfaces.Favorite}
     */
    public Favorite createFavorite(DataObject dataObject);
}
