/*
 * Reads the voting settings on each call; getVotingId yields the detail display type that
 * VotingFavoriteFactory matches against data objects.
 */
package com.selbero.azimov.voting;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;

public class VotingConfiguration {

    public String getVotingId() {
        return CONFIG.votingDetailDisplayType();
    }

    public String getVotingMessage() {
        return SEMANTICS.votingAlreadyVotedMessage();
    }

    public boolean isVotingEnabled() {
        return CONFIG.votingEnabled();
    }
}
