/*
 * Binds a list of top-level filters, one row each, from a cursor whose first four columns are id,
 * title, background colour and background image URL, in that order. Row id -1 is an entry for all
 * filters drawn with theme defaults. Other rows show their image when a URL is set and otherwise
 * fall back to a colour bar. A checkmark marks the row whose id equals filterId.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

public class TopFilterAdapter extends RowAdapter {
    private long filterId;
    public TopFilterAdapter(Context context, View.OnClickListener clickListener, long selectedId) {
        super(context, null, clickListener);
        this.filterId = selectedId;
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_top_filter;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)  {
        super.bindView(view, context, cursor);
        ViewHolder holder = getViewHolder(view);

        // Columns are read by position, so the query must select them in exactly this order.
        int id = cursor.getInt(0);
        String title = cursor.getString(1);
        String bgColor = cursor.getString(2);
        String bgUrl = cursor.getString(3);

        setRowTag(view, id);

        ImageView thumb = (ImageView)holder.get(R.id.top_filter_thumbnail);
        View colorBar = holder.get(R.id.top_filter_color_bar);
        // -1 marks the entry for all filters; its cursor colour and URL are ignored in favour of
        // the themed default thumbnail and colour.
        if(id == -1) {
            Theme.DrawableBuilder builder =  Theme.DrawableBuilder.of(context);
            builder.setDefaultRes(R.drawable.filters_topfilter_all_thumb);
            loadImage(thumb, null, builder.build());
            setVisible(thumb, true);

            Theme.GetColor colorBuilder = Theme.GetColor.of(context);
            colorBuilder.setDefaultRes(R.color.filters_topfilter_all_color);
            setBackgroundColorAndShow(colorBar, colorBuilder.asInteger());
        }
        else {
            boolean bgIsSet =  !TextUtils.isEmpty(bgUrl);
            if(bgIsSet) {
                loadImage(thumb, bgUrl, null);
                setVisible(thumb, true);
            }
            else {
                setVisible(thumb, false);
            }
            // An image takes precedence. The bar shows the parsed colour only when no image URL is
            // set; otherwise, or when the colour does not parse, it goes transparent.
            Integer colorId = null;
            if(!TextUtils.isEmpty(bgColor) && !bgIsSet) {
                colorId = ViewUtil.parseHexColor(bgColor);
            }
            if(colorId != null) {
                setBackgroundColorAndShow(colorBar, colorId);
            }
            else {
                setBackgroundColorAndShow(colorBar, context.getResources().getColor(R.color.transparent));
            }
        }
        setText((TextView) holder.get(R.id.title), title);


        // The int id is widened to long for the comparison, so a filterId of -1 puts the checkmark
        // on the all-filters row.
        setVisible(holder.get(R.id.checkmark), id == filterId);
    }

    /**
     * The argument is unboxed into the long field, so a null id throws NullPointerException;
     * nothing is refreshed here, so already bound rows keep their old checkmark until they are
     * rebound.
     */
    public void setFilterId(Integer id) {
        this.filterId = id;
    }
}
