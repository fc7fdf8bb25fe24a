/*
 * Shows rows of a data extension. When styleOptions has a url or feedback_set key, no loader ever
 * runs. In that case createAdapter fills the adapter with a one-row MatrixCursor holding that
 * option's value, tagged with the object's serial. Otherwise show and restartLoader start the
 * inherited loader, and onCreateLoader asks the data object for a loader for the extension name.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * The Class DataExtensionSection. Implements the section that displays a data
 * extension, or a single "url" or "feedback_set" row taken from styleOptions.
 * The extension name comes from the section cursor.
 */
public class DataExtensionSection extends LinearAdapterSection {

    protected String extensionName = "";

    public DataExtensionSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
        // Column 3 holds the extension name; the superclass constructor has already read columns
        // 1, 2, 4 and 6 of the same row.
        extensionName = cursor.getString(3);
    }

    private boolean isPlainData() {
        return !(styleOptions.has("url") || styleOptions.has("feedback_set"));
    }

    @Override
    protected void restartLoader() {
        // For url or feedback_set sections the rows are fixed at adapter creation, so a reload is
        // skipped.
        if (isPlainData()) {
            super.restartLoader();
        }
    }

    @Override
    protected RowAdapter createAdapter() {
        RowAdapter adapter = createDataExtensionAdapter();
        // A null adapter, when the activity is gone, is returned without styling or seeding.
        if (adapter != null) {
            adapter.enableDetailsStyle();

            // When both keys exist, url wins, because it is checked first.
            if (styleOptions.has("url")) {
                // Uses the column layout the adapter reads; for example, {"url": "x"} yields one
                // row with _id -1, value "x", empty text columns and serial_ref set to the
                // object's serial.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref"}, 1);
                cursor.addRow(new Object[]{-1, styleOptions.optString("url", ""), "", "", "", "", "",
                        dataObject.getSerial()});

                adapter.changeCursor(cursor);
            } else if (styleOptions.has("feedback_set")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref"}, 1);
                cursor.addRow(new Object[]{-1, styleOptions.optString("feedback_set", ""), "", "", "", "", "",
                        dataObject.getSerial()});

                adapter.changeCursor(cursor);
            }

        }
        return adapter;
    }

    protected DataExtensionAdapter createDataExtensionAdapter() {
        FragmentActivity activity = getActivity();
        // The activity is weakly held; without it there is nothing to build the adapter on.
        if (activity == null) {
            return null;
        }
        return new DataExtensionAdapter(activity, null, title, style, false, "", extensionName, styleOptions,
                dataObject);
    }

    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public void show() {
        // Replaces the base show, which would update visibility, with a reload that does nothing
        // for url and feedback_set sections.
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataObject.newDataExtensionLoader(extensionName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

}
