/*
 * Holds one leaderboard entry parsed from a JSON object. Missing keys fall back to the opt*
 * defaults of 0 or an empty string, and the values cannot be changed after construction.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * Represent an individual in a leaderboard
 *
 */
public class GameLeader {

    private int rank;
    private String name;
    private int points;
    private long id;

    public GameLeader(JSONObject o) {
        rank = o.optInt("rank");
        name = o.optString("name");
        points = o.optInt("points");
        id = o.optLong("id");
    }

    public long getId () {
        return id;
    }

    public String getName () {
        return name;
    }

    public int getPoints () {
        return points;
    }

    public int getRank () {
        return rank;
    }

}
