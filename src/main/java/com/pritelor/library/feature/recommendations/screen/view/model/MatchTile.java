/*
 * Tile-type match that carries a tile key and a weight read from the theme, and takes its color
 * from an event's top filter.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import android.graphics.Color;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;

public class MatchTile extends AbsMatch {

    private int weight;
    private String tileKey = "";

    public MatchTile(DataObject dataObject, String tileKey) {
        super(dataObject);
        this.tileKey = tileKey;
        // Reads the theme value under matches_tile_weight, with 1 as the default, so a default
        // tile takes a quarter of a grid group.
        this.weight = Theme.getIntOrDefault("matches_tile_weight", 1);
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public MatchType getMatchType() {
        return MatchType.TILE;
    }

    public int getColor() {
        // Starts fully transparent, and only an Event's top filter can change it. A filter color
        // of -1 keeps the transparent value.
        int color = Color.parseColor("#00000000");
        if (this.dataObject instanceof Event) {
            final int topFilterRef = ((Event) this.dataObject).getTopFilterRef();
            final TopFilter topFilter = new TopFilter(topFilterRef);
            final int topFilterColor = topFilter.getColor();
            if (topFilterColor != -1) {
                color = topFilterColor;
            }
        }
        return color;
    }

    public String getTileKey() {
        return tileKey;
    }
}
