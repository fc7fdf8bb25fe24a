/*
 * Builds favorites through the default factory and swaps in a VotingFavorite when a data object's
 * detail display type matches the configured voting type, ignoring case.
 */
package com.selbero.azimov.voting;

import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;

public class VotingFavoriteFactory extends DefaultFavoriteFactory {

    private final VotingConfiguration configuration;

    public VotingFavoriteFactory() {
        configuration = new VotingConfiguration();
    }

    @Override
    public Favorite createFavorite(DataObject dataObject) {
        // The default favorite is built first even when it is replaced below.
        Favorite favorite = super.createFavorite(dataObject);
        String votingId = configuration.getVotingId();
        String votingMessage = configuration.getVotingMessage();
        if (votingId.equalsIgnoreCase(dataObject.getDetailsDisplayType())) {
            favorite = new VotingFavorite(dataObject, votingId, votingMessage);
        }

        return favorite;
    }
}
