/*
 * Lists map regions as checkable rows and turns a row tap into a local broadcast asking receivers
 * of the refresh-data action to reload for that region. bindView reads the serial, title, subtitle
 * and the optional deep-map columns, shows a checkmark on the row whose serial matches
 * MapRegion.getMapRegionSerial(), and installs a listener built by createClickListener. That
 * listener broadcasts the serial, deep-map flag and center, then forwards the click to the
 * listener given to the constructor.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;

public class MapRegionAdapter extends RowAdapter {

    public MapRegionAdapter(Context c,
                            Cursor res,
                            View.OnClickListener listener) {
        super(c, res, listener);
    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_1or2lines_checkable;
    }

    @Override
    public void bindView(View row, final Context c, Cursor cursor) {
        super.bindView(row, c, cursor);

        final long serial = cursor.getLong(MapRegion
                .projection
                .indexOfShortName("_id"));

        // Defaults used when the cursor lacks the deep-map columns: not a deep map, empty center.
        int isDeepMap = 0;
        String deepMapCenter = "";

        int isDeepMapCol = cursor.getColumnIndex("is_deep_map");
        int deepMapCenterCol = cursor.getColumnIndex("deep_map_centre_id");

        // Deep-map data is read only when the is_deep_map column exists. The center is
        // read only if its column exists too. Otherwise the row is not a deep map and the center
        // is "".
        if (isDeepMapCol >= 0) {
            // Only the value 1 counts as a deep map later; any other value, for example 2, is
            // passed on as false.
            isDeepMap = cursor.getInt(isDeepMapCol);
            if (deepMapCenterCol >= 0) {
                deepMapCenter = cursor.getString(deepMapCenterCol);
            }
        }

        // no thumbnail
        row
                .findViewById(R.id.thumbnail)
                .setVisibility(View.GONE);

        // title
        String title =
                cursor.getString(MapRegion
                                         .projection
                                         .indexOfShortName("map_region.name"));

        TextView tv = (TextView) row.findViewById(R.id.title);
        tv.setText(title);

        // subtitle
        String subtitle =
                cursor.getString(MapRegion
                        .projection
                        .indexOfShortName("map_region.subtitle"));

        tv = (TextView) row.findViewById(R.id.subtitle);

        // A null or empty subtitle collapses the view with GONE, so the row shows the title alone.
        if (!TextUtils.isEmpty(subtitle)) {
            tv.setText(subtitle);
            tv.setVisibility(View.VISIBLE);

        } else {
            tv.setVisibility(View.GONE);
        }

        // checkmark
        ImageButton checkmark = (ImageButton) row.findViewById(R.id.checkmark);
        // Only the selected region shows the checkmark; every other row gets GONE, so recycled
        // rows never keep a stale mark.
        if (serial == MapRegion.getMapRegionSerial()) {
            checkmark.setVisibility(View.VISIBLE);
            checkmark.setImageResource(R.drawable.checkmark_regular);
        } else {
            checkmark.setVisibility(View.GONE);
        }

        // on click
        setRowClickListener(row, createClickListener(c, serial, isDeepMap == 1, deepMapCenter));
    }

    /**
     * The values are captured at bind time, so each row's listener broadcasts its own row's data
     * even after the cursor moves on.
     */
    private View.OnClickListener createClickListener(final Context c, final long serial, final boolean isDeepMap, final String deepMapCenter) {
        return new View.OnClickListener() {
            // The broadcast is sent first, and only then is the click forwarded to the adapter's
            // clickListener, read at click time.
            @Override
            public void onClick(View v) {

                // get the local broadcast manager
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);

                // create an intent
                Intent refreshDataIntent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");

                // put the map region (to filter by)
                refreshDataIntent.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
                // The flag goes as a boolean extra and the center as a String, which is empty when
                // its column was missing.
                refreshDataIntent.putExtra("extra_is_deep_map", isDeepMap);
                refreshDataIntent.putExtra("extra_deep_map_center", deepMapCenter);

                // send the broadcast
                manager.sendBroadcast(refreshDataIntent);

                // call the parent listener
                MapRegionAdapter.this.clickListener.onClick(v);
            }
        };
    }
}
