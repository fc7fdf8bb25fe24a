package com.pritelor.map;

import com.selbero.azimov.model.DataObject;

/**
 * Read-only view of a venue on the map, with its backing DataObject available through getData.
 */
public interface MapVenue {

    /**
     * Category names of the venue
     * @return the category names
     */
    String getCategoryNames();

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
     * Serial of the venue
     * @return the serial
     */
    long getSerial();

    /**
     * Name of the venue
     * @return the venue name
     */
    String getName();

}
