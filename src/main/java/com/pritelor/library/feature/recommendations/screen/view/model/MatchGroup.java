/*
 * Packs match view models into one group by weight: a grid group holds total weight 4 and any
 * other group holds 2. Callers add with tryAdd until it refuses, then start a new group.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for grouping Matches together
 */
public class MatchGroup {

    private final List<MatchViewModel> models = new ArrayList<>();
    private final int capacity;

    public MatchGroup(final boolean isGrid) {
        if (isGrid) {
            capacity = 4;
        } else {
            capacity = 2;
        }
    }


    private int getTotalWeight() {
        int count = 0;
        for (MatchViewModel model : models) {
            count += model.getWeight();
        }
        return count;
    }

    public boolean tryAdd(final MatchViewModel model) {

        // In a grid, two tags of weight 2 fill the group, so a third tag returns false and is not
        // added.
        if (getTotalWeight() + model.getWeight() <= capacity) {
            models.add(model);
            return true;
        }

        return false;
    }

    public int getCount() {
        return models.size();
    }

    public int getCapacity() { return capacity; }

    public MatchViewModel getMatch(int position) {
        return models.get(position);
    }
}
