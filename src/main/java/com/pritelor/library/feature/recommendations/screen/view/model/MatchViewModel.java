/*
 * Contract for every match view model: the backing DataObject, the weight that MatchGroup packs
 * by, tags, type, image, title and identifier. It also holds the MatchType enum that parses type
 * strings.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import android.text.TextUtils;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.Collection;

public interface MatchViewModel {

    enum MatchType {
        CELL,
        INVALID,
        TAG,
        EMPTY,
        TILE;

        /**
         * Null input, empty input and any unknown name give INVALID. Matching ignores case, and
         * "phrase" also maps to CELL, so "Phrase" parses as CELL.
         */
        public static MatchType fromString(String matchTypeStr) {
            if (TextUtils.isEmpty(matchTypeStr)) {
                return INVALID;
            }

            switch (matchTypeStr.toLowerCase()) {
                case "cell":
                case "phrase":
                    return CELL;
                case "tag":
                    return TAG;
                case "empty":
                    return EMPTY;
                case "tile":
                    return TILE;
            }
            return INVALID;
        }
    }

    DataObject getDataObject();

    int getWeight();

    Collection<String> getTags();

    MatchViewModel.MatchType getMatchType();

    String getImageUrl();

    boolean isSelectable();

    String getIdentifier();

    String getTitle();

    DataObjectType getObjectType();
}
