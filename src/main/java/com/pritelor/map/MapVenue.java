package com.pritelor.map;

import com.selbero.azimov.model.DataObject;

/**
 * Read-only view of a venue on the map, with its backing DataObject available through getData.
 */
public interface MapVenue {

    /**
     * Slug of the venue
     * @return the slug
     */
    String getSlug();

    /**
     * Description of the venue
     * @return the description
     */
    String getDescription();

    /**
     * Data source
     * @return the source
     */
    DataObject getData();

    /**
     * Updated at timestamp
     * @return the updated at
     */
    long getUpdatedAt();

    /**
     * Name of the venue
     * @return the venue name
     */
    String getName();

}
