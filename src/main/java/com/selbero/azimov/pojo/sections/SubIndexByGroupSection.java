/*
 * Lists an Index's child types together with their categories, as detail-style rows in an
 * IndexWithSubtitlesAdapter created with its boolean flag set to true. Any other object gets an
 * empty loader, so the section always receives a cursor, never a null loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.SqlCursorLoader;

public class SubIndexByGroupSection extends LinearAdapterSection {

    public SubIndexByGroupSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adapter = new IndexWithSubtitlesAdapter(this.getActivity(), true, "");
        adapter.enableDetailsStyle();
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.dataObject instanceof Index) {
            // The activity is passed as the context for the index's query.
            return ((Index)this.dataObject).getChildTypesWithCategories(this.getActivity());
        }
        return SqlCursorLoader.createEmpty(getContext());
    }
}
