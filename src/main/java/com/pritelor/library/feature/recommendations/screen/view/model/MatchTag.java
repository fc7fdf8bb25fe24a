/*
 * Tag-type match whose tags are the matching tags passed in, with a fixed weight of 2, so it fills
 * half of a grid group or all of a list group.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import com.selbero.azimov.model.DataObject;

import java.util.List;

public class MatchTag extends AbsMatch {

    public MatchTag(DataObject dataObject, List<String> matchingTags) {
        super(dataObject);

        this.tags.addAll(matchingTags);

    }

    @Override
    public MatchViewModel.MatchType getMatchType() {
        return MatchViewModel.MatchType.TAG;
    }

    @Override
    public int getWeight() {
        return 2;
    }
}
