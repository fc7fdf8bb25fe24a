/*
 * A list adapter that holds at most one row, an empty-state message, toggled by show and hide.
 * Each toggle notifies observers so the list asks getCount again, and getCount returns 1 only
 * while shown. The row is inflated from the empty_message layout with the title. The picture and
 * subtitle appear only when they are set.
 */
package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

public class EmptyViewAdapter extends BaseAdapter {
    private String title;
    private String subtitle;

    private Integer picture;

    /**
     * Defaults to false, so a new adapter shows nothing until show() is called.
     */
    private boolean showEmpty;

    public EmptyViewAdapter(String title) {
        this.title = title;
    }

    public void hide() {
        showEmpty = false;
        notifyDataSetChanged();
    }

    public void show() {
        showEmpty = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showEmpty ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new placeholder on each call because the single row carries no data.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Content is filled only when inflating, so a recycled convertView is returned unchanged
        // with whatever it showed before.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.empty_message, null);

            ImageView img = (ImageView) convertView.findViewById(R.id.empty_picture);
            // With no picture the image is set to GONE rather than left blank, so it takes no
            // space.
            if (picture != null) {
                img.setImageResource(picture);
            } else {
                img.setVisibility(View.GONE);
            }

            TextView title = (TextView )convertView.findViewById(R.id.empty_title);
            title.setText(this.title);

            TextView subtitle = (TextView) convertView.findViewById(R.id.empty_subtitle);
            // A null or empty subtitle hides its view entirely.
            if (!TextUtils.isEmpty(this.subtitle)) {
                subtitle.setText(this.subtitle);
            } else {
                subtitle.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
