/*
 * Shows each friend from a cursor as a one-line row with the name as title and a thumbnail loaded
 * with an attendee placeholder. bindView reads four columns by name, wraps them in a Friend and
 * tags the row with it, so the click listener given to the constructor can get the friend from the
 * row. The adapter starts with a null cursor.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * A friend adapter
 */
public class FriendAdapter extends RowAdapter {

    public FriendAdapter(Context context, View.OnClickListener listener) {
        super(context, null, listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // All four columns must exist; getColumnIndex gives -1 for a missing one.
        String stubSerial = cursor.getString(cursor.getColumnIndex("_id")),
                name = cursor.getString(cursor.getColumnIndex("name")),
                thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url")),
                picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));

        Friend friend = new Friend(stubSerial, name, thumbUrl, picUrl);
        setRowTag(view, friend);

        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(name);

        ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
        // Visibility is reset on every bind, so a recycled row never keeps a hidden thumbnail.
        iv.setVisibility(View.VISIBLE);

        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(iv, thumbUrl);
        populateImageView.setPlaceholder(ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        populateImageView.load();
        setRowTag(view, friend);
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_1line;
    }
}
