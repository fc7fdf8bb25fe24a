package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SectionUtil;
import com.selbero.azimov.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Default implementation of a details controller
 */
public class DetailsControllerImpl implements DetailsController {

    /**
     * The context
     */
    protected final Context context;

    /**
     * The view
     */
    protected final DetailsView view;

    /*
     * The data object
     */
    protected final DataObject dataObject;

    /**
     * The details screen component
     */
    protected final DetailScreenComponent screenComponent;

    /**
     * The sections
     */
    protected List<DetailsSection> sections = new Vector<DetailsSection>();

    /**
     * The header section
     */
    protected HeaderSectionImpl headerSection;

    /**
     * The details screen controller
     *
     * @param view The details view
     * @param screenComponent the screen component
     */
    public DetailsControllerImpl(DetailsView view, DetailScreenComponent screenComponent) {
        this.view = view;
        this.screenComponent = screenComponent;
        // The view must already have an activity when the controller is constructed.
        this.context = view.getActivity().getApplicationContext();
        // Null when the view has no Nav, in which case the attendee sync is skipped.
        this.dataObject = loadDataObject();

        if (this.dataObject != null) {
            syncAttendeeData();
        }
    }

    /**
     * Sync attendee data if required
     */
    private void syncAttendeeData() {

        if (dataObject.isType("attendee") && AuxAttendeeSyncApi.isEnabled()) {
            // attendee aux data sync
            AuxAttendeeSyncApi auxApi = new AuxAttendeeSyncApi(dataObject.getSerial() + "");
            auxApi.sync();
        }
    }

    /**
     * Load the data object
     *
     * @return The data object from the navigation
     */
    private DataObject loadDataObject() {

        // read the last param
        Nav nav = view.getNav();

        if (nav == null) {
            return null;
        } else {

            // return the data object
            return nav.getDataObject();
        }
    }

    /**
     * Query the details display cursor
     *
     * @return The details display cursor
     */
    private Cursor queryDisplayCursor() {
        return DetailsDisplay.queryByObjectAndStyles(dataObject, null);
    }

    /**
     * Release the sections of the data display
     */
    @Override
    public void release() {
        // Locks whichever list is current. refresh() swaps in a new list object, so the lock does
        // not cover that swap.
        synchronized (sections) {
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).hide();
            }

            sections.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataObject getDataObject() {

        return dataObject;
    }

    @Override
    public HeaderSectionImpl getHeader() {

        return headerSection;
    }

    @Override
    public void loadData() {

        // load sections first
        synchronized (sections) {
            // Sections are loaded before the header.
            for (int i = 0; i < sections.size(); i++) {
                DetailsSection section = sections.get(i);
                section.reload();
            }
        }

        // load the header section
        if (headerSection != null) {
            headerSection.reload();
        }

    }

    @Override
    public void refresh() {

        // cursors
        Cursor styles = null;

        // Sections are rebuilt into a temporary list and swapped in only at the end, so an
        // IllegalArgumentException keeps the previous list. The cursor is always closed. The last
        // header row wins and is never filtered by visibility.
        try {
            // temporary array list
            List<DetailsSection> temp = new Vector<DetailsSection>();

            // query the details display items
            styles = queryDisplayCursor();

            // get the factory
            DetailsSectionFactory factory = createSectionFactory();

            while (styles.moveToNext()) {
                final DetailsSection section = factory.createForCursor(styles);

                // add
                if (section != null) {

                    // check if we have a header
                    if (section instanceof HeaderSectionImpl) {
                        headerSection = (HeaderSectionImpl) section;
                    } else {

                        // make sure the style is visible
                        if (!SectionUtil.isSectionVisible(section)) {
                            continue;
                        }

                        // if the section implements life cycle observer
                        if (section instanceof LifeCycleObserver) {

                            // Registration is posted to the main thread and may happen after this
                            // method returns.
                            Util.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {

                                    // add to the base activity
                                    addLifeCycleObserver((LifeCycleObserver) section);
                                }
                            });
                        }

                        // add to the temp array list
                        temp.add(section);
                    }


                }
            }

            // set the sections
            sections = temp;

        } catch (IllegalArgumentException e) {
            // catch for logging
            Log.verboseFor(this, "createSections " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(styles);
        }
    }

    @Override
    public String getTitle() {
        // the page's details display type: the tab controller selects the page's tabs by it (dd.type)
        return dataObject.getDetailsDisplayType();
    }

    @Override
    public void setupMenu(Menu menu) {
    }

    public FragmentActivity getHostActivity() {
        return view.getActivity();
    }

    @Override
    public List<DetailsSection> getSections() {
        // A read-only view of the current list. A later refresh() replaces the field, so an
        // earlier returned view keeps the old sections.
        return Collections.unmodifiableList(sections);
    }

    /**
     * Create the section factory
     *
     * @return The details section factory instance
     */
    protected DetailsSectionFactory createSectionFactory() {
        return screenComponent.createSectionFactory(dataObject, view);
    }

    /**
     * Add the specified life cycle observer
     *
     * @param lifeCycleObserver The observer
     */
    protected void addLifeCycleObserver(LifeCycleObserver lifeCycleObserver) {
        view.addLifeCycleObserver(lifeCycleObserver);
    }
}
