/*
 * Holds a user's score, rank and player count from JSON. Each field is left null when its key is
 * absent, so callers can tell "missing" from zero.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

public class GameUserGlobalStats {

    private Integer score;
    private Integer rank;
    private Integer players;

    public GameUserGlobalStats() {
    }

    public Integer getScore() {
        return score;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPlayers() {
        return players;
    }

    public GameUserGlobalStats(JSONObject stats) {
        // has() is checked first because optInt alone returns 0 for a missing key. A present but
        // non-numeric value still becomes 0.
        this.rank = stats.has("rank") ? stats.optInt("rank") : null;
        this.players = stats.has("players") ? stats.optInt("players") : null;
        this.score = stats.has("score") ? stats.optInt("score") : null;
    }
}
