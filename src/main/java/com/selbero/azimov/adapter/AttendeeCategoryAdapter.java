/*
 * Binds single-line rows from a cursor whose columns 0 to 2 hold the id, the title and the
 * thumbnail URL, tagging each row with its id. The thumbnail is shown and loaded with an attendee
 * placeholder only when the configuration enables category thumbnails.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;

public class AttendeeCategoryAdapter extends RowAdapter {

    public AttendeeCategoryAdapter(Context context, View.OnClickListener listener) {
        super(context, null, listener);
    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_1line;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long id = cursor.getLong(0);
        final String title = cursor.getString(1);
        final String thumbURL = cursor.getString(2);

        setRowTag(view, id);
        setText((TextView)view.findViewById(R.id.title), title);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        // The flag is read on every bind, so a recycled row toggles its thumbnail visibility again
        // each time.
        if (CONFIG.showAttendeeCategoryRowThumbnail()) {
            setVisible(thumbnail, true);
            // A new placeholder drawable is created for each bound row.
            loadImage(thumbnail, thumbURL, ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        } else {
            setVisible(thumbnail, false);
        }
    }
}
