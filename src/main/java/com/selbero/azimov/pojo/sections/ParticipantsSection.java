/*
 * Lists type entries for an event or venue in a details section, using an index adapter with
 * subtitles and no grouping. For events, the adapter adds an entity_name subtitle column, turns
 * auto-headers on or off from config, and uses the section title as subtitle key. isVisible,
 * however, returns false for any event. onCreateLoader returns a types loader for events and
 * venues, and null for other types.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.DataObjectUtil;

public class ParticipantsSection extends LinearAdapterSection {

    public ParticipantsSection(Cursor onlyData, DetailsView context, DataObject dataObject) {
        super(onlyData, context, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adapter = null;
        FragmentActivity activity = getActivity();
        // Without an activity no adapter is built and null is returned.
        if (activity != null) {
            adapter = new IndexWithSubtitlesAdapter(activity, "");
            adapter.enableDetailsStyle();
            if (DataObjectUtil.isEvent(dataObject)) {
                adapter.addSubtitleColumn("entity_name");
                adapter.setUseSubtitleColumns(CONFIG.participantsEnableAutoheader());
                adapter.setSubtitleKey(title);
            }
            adapter.enableDetailsStyle();
        }
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // isType checks the inherited details type; any type other than EVENT or VENUE gets no
        // loader.
        if (isType(DetailsType.EVENT)) {
            return ((Event) dataObject).createTypesLoader(getContext());
        }
        if (isType(DetailsType.VENUE)) {
            return ((Venue) dataObject).eventTypesLoader(getContext());
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        if (DataObjectUtil.isEvent(dataObject)){
            return false;
        }
        // Objects that are not events fall back to the inherited visibility rule.
        return super.isVisible();
    }

    @Override
    protected boolean shouldApplyGrouping() {
        return false;
    }
}
