/*
 * Bus event carrying one game tab that has changed.
 */
package com.selbero.azimov.game;

public class OnGameTabUpdated {

    private final GameTab tab;

    public OnGameTabUpdated(GameTab tab) {
        this.tab = tab;
    }

    public GameTab getTab() {
        return tab;
    }
}
