/*
 * Base for match view models that take their image, title, identifier and object type from one
 * DataObject, leaving match type and weight to subclasses. Subclasses fill the protected tags
 * list, and getTags hands back that same list. Equality and hashing both use the match type and
 * the serial-based identifier.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import android.text.TextUtils;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public abstract class AbsMatch implements MatchViewModel {

    protected final ArrayList<String> tags = new ArrayList<>();
    protected DataObject dataObject = null;


    public AbsMatch(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public String getImageUrl() {
        String imageUrl = dataObject.getPictureUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = dataObject.getPictureBigUrl();
        }
        return imageUrl;
    }

    @Override
    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public boolean isSelectable() {
        // A match is selectable only if its type is not INVALID and it has a DataObject with a
        // serial, which getIdentifier turns into text.
        return (MatchViewModel.MatchType.INVALID != getMatchType() &&
                dataObject != null && dataObject.hasSerial());
    }

    @Override
    public String getIdentifier() {
        return "" + dataObject.getSerial();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }

        final MatchViewModel model = (MatchViewModel) obj;
        return getMatchType().equals(model.getMatchType()) &&
                model.getIdentifier().equals(this.getIdentifier());
    }

    @Override
    public Collection<String> getTags() {
        return tags;
    }

    @Override
    public String getTitle() {
        return dataObject.name();
    }

    @Override
    public DataObjectType getObjectType() {
        // Locale.ROOT keeps the upper-casing the same on every device locale, and valueOf throws
        // IllegalArgumentException when no constant matches.
        return DataObjectType.valueOf(dataObject.getType().toUpperCase(Locale.ROOT));
    }

    @Override
    public int hashCode() {
        // With identifier hash h and type hash t, the result is (17 + h) * 31 + t.
        int result = 17;
        result = result + getIdentifier().hashCode();
        result = result * 31 + getMatchType().hashCode();

        return result;
    }
}
