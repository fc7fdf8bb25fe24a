package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.listeners.SectionUpdateListener;

import org.json.JSONObject;

/**
 * A base UI object of fragment core details
 * the sections are used in the controller, section also
 * what data to be loaded from the DB
 */
public interface DetailsSection extends LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sections are also LoaderManager callbacks, so each one receives its data as a Cursor from a
     * loader.
     */
    void show();

    void hide();

    /**
     * Get the key - controller key "agenda/32" , which will help identify which keys were click
     *
     * @return the key
     */
    String getKey();

    /**
     * Get the "current" object id, which is is shown by this section (example featured speaker)
     *
     * @return the id.
     */
    long getId();

    /**
     * Get the unique name of the section
     *
     * @return the name
     */
    String getName();

    /**
     * Get the construction json
     *
     * @return the json
     */
    JSONObject getJson();

    /**
     * Create a view, if necessary
     *
     * @param parent the parent
     * @return the view
     */
    View createView(ViewGroup parent);

    /**
     * Get the status
     *
     * @return status
     */
    Status getStatus();

    /**
     * is visible, this is when the view is attached and visible
     *
     * @return true if visible
     */
    boolean isVisible();

    /**
     * is loaded
     *
     * @return true if is loaded
     */
    boolean isLoaded();

    /**
     * Collapsed
     *
     * @return true if collapsed
     */
    boolean isCollapsed();

    /**
     * Reload a section
     */
    void reload();

    /**
     * Listen to changes in the hierarchy, {@link SectionUpdateListener} is called
     * if a section status changes
     *
     * @param listener listener
     */
    void setUpdateListener(SectionUpdateListener listener);

    /**
     * NOT_ATTACHED is the state with no view attached. VISIBLE and HIDDEN apply once a view
     * exists.
     */
    enum Status {
        VISIBLE, HIDDEN, NOT_ATTACHED
    }
}
