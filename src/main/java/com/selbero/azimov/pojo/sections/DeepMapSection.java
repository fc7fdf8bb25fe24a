/*
 * Deprecated section that only inflates the details_deep_map layout and shows a toast saying the
 * legacy deep maps setup needs an upgrade. Its status is always NOT_ATTACHED.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ArcGisDbListener;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.alert.AlertUtil;

@Deprecated
public class DeepMapSection extends DetailsSectionImpl implements ArcGisDbListener {

    public DeepMapSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected View createSectionView(ViewGroup container) {
        Log.logTaggedMessage("DeepMapSection", "Init Deep Map Section");

        ViewGroup group = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.details_deep_map, container, false);
        // The toast appears each time the section view is created.
        AlertUtil.newToastBuilder().setText("Legacy Deep Maps is configured and needs to be upgraded")
                .show();
        return group;
    }

    @Override
    public Status getStatus() {
        // A fixed non-VISIBLE status, so the base createView passes false to ViewUtil.toVisibility
        // for this view.
        return Status.NOT_ATTACHED;
    }

}
