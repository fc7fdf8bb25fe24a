package com.selbero.azimov.pojo.sections;

import java.util.Map;

/**
 * Implemented by details sections that are editable.
 */
public interface EditableSection {

    /**
     * @return {@link Map} of the values entered in this section, by key
     */
    Map<? extends String ,? extends String> getValues();
}
