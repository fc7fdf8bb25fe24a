package com.selbero.azimov.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A tab controller
 */
public interface DetailsTabController {

    /**
     * Get a detailed tab view by id
     *
     * @param id the id
     * @return the tab view
     */
    View getTabView(int id);

    /**
     * Create tab view, populated with the label resource, if >0
     *
     * @param view  the context
     * @param id    the id
     * @param label the label resource
     * @return view
     */
    View createTabView(Context view, int id, int label);

    /**
     * Get the tab index by key
     *
     * @param key the key
     * @return the index
     */
    int getTabIndex(String key);

    /**
     * Gets the name of a tab by id
     *
     * @param id id
     * @return the name, null if not existing
     */
    String getTabName(int id);

    /**
     * The current tab id
     *
     * @return id
     */
    int getCurrentTab();

    /**
     * Select a tab
     */
    void selectTab(int tabId);

    /**
     * Selects the tab by name
     *
     * @param name the tag name
     */
    void selectTabByName(String name);

    /**
     * Clears the tabs
     */
    void clearTabs();

    /**
     * Set the object sections
     *
     * @param sections the list of sections to show
     */
    void setSections(List<DetailsSection> sections);

}
