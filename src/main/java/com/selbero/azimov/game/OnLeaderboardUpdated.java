/*
 * Bus event carrying the refreshed leaderboard as a list of leaders, held by reference as passed
 * in.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

public class OnLeaderboardUpdated {

    private final ArrayList<GameLeader> leaders;

    public OnLeaderboardUpdated(ArrayList<GameLeader> leaders) {
        this.leaders = leaders;
    }

    public ArrayList<GameLeader> getLeaders() {
        return leaders;
    }
}
