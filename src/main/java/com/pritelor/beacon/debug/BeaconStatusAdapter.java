/*
 * Shows the beacon status list as rows of two kinds: section headers and status items.
 * getItemViewType sorts each object into view type 0 for a header or 1 for an item.
 * onCreateViewHolder inflates the matching layout for that type, and onBindViewHolder casts the
 * holder and row object the same way to fill it. setData replaces the whole list.
 */
package com.pritelor.beacon.debug;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the {@link BeaconStatusFragment}
 */
class BeaconStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds headers and status items mixed, in display order. It is empty until setData is first
     * called.
     */
    private List<Object> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {

        // A BeaconStatusHeader becomes type 0. Every other object becomes type 1 and is later cast
        // to BeaconStatusItem, so an object of any third class throws ClassCastException in
        // bindItem.
        Object o = items.get(position);
        if (o instanceof BeaconStatusHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType();
        // The branch tests the holder's own view type, the one onCreateViewHolder was given, so
        // each cast matches the holder class built for that type.
        if (viewType != 0) {
            bindItem((BeaconStatusItemViewHolder) holder, position);
        } else {
            bindHeader((BeaconStatusHeaderViewHolder) holder, position);
        }
    }

    private void bindHeader(BeaconStatusHeaderViewHolder holder, int position) {

        BeaconStatusHeader item = (BeaconStatusHeader) items.get(position);
        holder.setTitle(item.title);
    }

    private void bindItem(BeaconStatusItemViewHolder vh, int position) {

        BeaconStatusItem item = (BeaconStatusItem) items.get(position);

        vh.setTitle(item.title);
        vh.setSubtitle(item.subtitle);
        vh.setChecked(item.status);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        if (viewType != 0) {
            View view = layoutInflater.inflate(R.layout.beacon_status_item, parent, false);
            vh = new BeaconStatusItemViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.beacon_status_header, parent, false);
            vh = new BeaconStatusHeaderViewHolder(view);
        }

        return vh;
    }

    public void setData(List<Object> data) {

        // The caller's list is kept as the same reference. notifyDataSetChanged then rebinds every
        // row, because no diff is worked out.
        this.items = data;
        notifyDataSetChanged();
    }
}
