/*
 * Bus event carrying a user's refreshed global stats, whose fields may be null when absent.
 */
package com.selbero.azimov.game;

public class OnGameUserGlobalStatsChanged {

    private final GameUserGlobalStats stats;

    public OnGameUserGlobalStatsChanged(GameUserGlobalStats stats) {
        this.stats = stats;
    }

    public GameUserGlobalStats getStats() {
        return stats;
    }
}
