package com.pritelor.library.feature.recommendations.screen.view.model;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stands in for a wrapped match. It keeps that match's weight, so it takes the same room in a
 * MatchGroup, but shows no title, image or tags.
 */
public class MatchEmpty implements MatchViewModel {

    private MatchViewModel wrapped;

    public MatchEmpty(MatchViewModel wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public DataObject getDataObject() {
        return wrapped.getDataObject();
    }

    @Override
    public int getWeight() {
        return wrapped.getWeight();
    }

    @Override
    public Collection<String> getTags() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public MatchViewModel.MatchType getMatchType() {
        return MatchViewModel.MatchType.EMPTY;
    }

    @Override
    public DataObjectType getObjectType() {
        return wrapped.getObjectType();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getIdentifier() {
        // Every MatchEmpty has this same identifier.
        return "-1";
    }
    @Override
    public String getTitle() {
        return "";
    }
}
