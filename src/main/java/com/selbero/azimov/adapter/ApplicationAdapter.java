/*
 * Lists PackageManager-resolved activities, giving each row the activity's label and icon; rows
 * are recycled through convertView, and positions double as ids.
 */
package com.selbero.azimov.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.util.List;

/**
 * Simple Adapter to represent all the application as ListView
 *
 */
public class ApplicationAdapter extends BaseAdapter {

    // the resolve infos
    private final List<ResolveInfo> resolveInfos;

    // the package manager
    private final PackageManager packageManager;

    /**
     * Constructor
     */
    public ApplicationAdapter(final List<ResolveInfo> resolveInfos, final PackageManager packageManager) {
        // The caller's list is stored without copying, so later changes to it affect the count and
        // rows.
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // Inflating against the parent without attaching applies the row's XML layout parameters.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(Controller.getAppContext());
            rowView = layoutInflater.inflate(R.layout.row_application, parent, false);
        } else {
            rowView = convertView;
        }

        final ResolveInfo resolveInfo = this.getItem(position);

        // Get the title view
        TextView title = (TextView) rowView.findViewById(R.id.txt_title);

        final CharSequence label = resolveInfo.loadLabel(packageManager);
        // A null or empty label is shown as an empty title.
        title.setText((TextUtils.isEmpty(label) ? "" : label).toString());

        final ImageView thumbnail = (ImageView) rowView.findViewById(R.id.img_thumb);
        thumbnail.setImageDrawable(resolveInfo.loadIcon(packageManager));

        return rowView;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
