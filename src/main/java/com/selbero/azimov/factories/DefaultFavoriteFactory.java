/*
 * Chooses the Favorite behaviour for a data object by testing conditions in order. These are the
 * favorite config for its display type, a negative user-data count, the enabled flag, event
 * registration and the maximum rank. A plain AzimovFavorite is the fallback.
 */
package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.pojo.AzimovFavorite;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

public class DefaultFavoriteFactory implements IFavoriteFactory {

    @Override
    public Favorite createFavorite(DataObject dataObject) {
        final int fav = dataObject.getUserDataCount();

        // The config check comes first, so even a disabled or unfavoritable object is hidden when
        // its display type is not configured as a favorite.
        if (!FavConfig.getInstance().isFavorite(dataObject.getDetailsDisplayType())) {
            return new HiddenFavorite();
        }

        // A negative user-data count marks the object as not favoritable.
        if (fav < 0) {
            return new UnfavoritableFavorite(dataObject);
        }

        if (!dataObject.isEnabled()) {
            return new UnfavoritableFavorite(dataObject);
        }

        // handle registration, prior to ranking logic
        if (dataObject instanceof Event && ((Event) dataObject).isRegistrationRequired()) {
            return new RegistrationFavorite(dataObject);
        }

        // Ranking applies only above 2. For example, a maximum rank of 2 still gets the plain
        // favorite.
        if (RankingFavorite.getMaxRank() > 2) {
            return new RankingFavorite(dataObject);
        }

        return createAzimovFavorite(dataObject);
    }

    /**
     * Protected so subclasses can swap the default favorite type.
     */
    protected Favorite createAzimovFavorite(DataObject dataObject) {
        return new AzimovFavorite(dataObject);
    }

}
