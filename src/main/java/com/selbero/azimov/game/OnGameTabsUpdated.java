/*
 * Bus event carrying the full replacement tab list, which Game_Fragment swaps into its pager.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

public class OnGameTabsUpdated {

    private final ArrayList<GameTab> tabs;

    public OnGameTabsUpdated(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
    }

    public ArrayList<GameTab> getTabs() {
        return tabs;
    }
}
