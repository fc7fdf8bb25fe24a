package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;

import java.util.List;

/**
 * Controller for the details of one DataObject, supplying its header, title, menu items and
 * ordered sections.
 */
public interface DetailsController {

    /**
     * Refresh the controller
     */
    void refresh();

    /**
     * @param menu The menu to set the items on
     */
    void setupMenu(Menu menu);

    /**
     * Gets the data object
     *
     * @return DataObject object
     */
    DataObject getDataObject();

    /**
     * Gets the header for the DataObject
     *
     * @return HeaderSectionImpl header
     */
    HeaderSectionImpl getHeader();

    /**
     * Releases objects in the DetailsController
     */
    void release();

    /**
     * Gets the title of the controller
     *
     * @return title
     */
    String getTitle();

    /**
     * Gets the ordered sections for this DataObject
     *
     * @return List of sections
     */
    List<DetailsSection> getSections();

    /**
     * Loads the data
     */
    void loadData();
}
