/*
 * Binds sponsor rows from a cursor into a one-line row layout. Column 1 gives the title, column 2
 * the logo image URL, and column 3 an optional website that opens when the logo is tapped.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

public class SponsorAdapter extends RowAdapter {

    private String sortColumn;

    public SponsorAdapter(Context context) {
        super(context, null, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor c) {

        super.bindView(view, context, c);

        addSimpleSectionHeader(context, view, c, sortColumn);

        ((TextView)view.findViewById(R.id.title)).setText(c.getString(1));

        ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        ImageUtil.PopulateImageView v = ImageUtil.PopulateImageView.create(thumbnail, c.getString(2));
        v.load();

        final String url = c.getString(3);
        if(!TextUtils.isEmpty(url)) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The website is opened with the adapter's activity as its context.
                    Util.OpenWebSite.forUrl(SponsorAdapter.this.activity, url).open();
                }
            });
        } else {
            // Rows are recycled, so a logo without a website must drop the listener and the
            // clickability left from an earlier row.
            thumbnail.setOnClickListener(null);
            thumbnail.setClickable(false);
        }
    }

    @Override
    protected int getLayoutResource(Cursor c) {
        return R.layout.row_1line;
    }
}
