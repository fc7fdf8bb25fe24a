/*
 * Placeholder DetailsSection that is never shown: its status is NOT_ATTACHED, createView returns
 * null, it has no loader, its id is -1, its key and name are empty and getJson returns null. It
 * reports not loaded, not visible and not collapsed, and ignores listener, show, hide, reload and
 * loader callbacks. Callers that use createView must handle the null view.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;

import org.json.JSONObject;

public class InvalidSection implements DetailsSection {

    @Override
    public Status getStatus() {
        return Status.NOT_ATTACHED;
    }

    @Override
    public View createView(ViewGroup parentViewGroup) {
        return null;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void setUpdateListener(SectionUpdateListener sectionListener) {

    }

    @Override
    public long getId() {
        // -1 marks this section and differs from LabelSection's -2.
        return -1;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public JSONObject getJson() {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void reload() {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isCollapsed() {
        return false;
    }
}
