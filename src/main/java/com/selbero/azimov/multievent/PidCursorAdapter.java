/*
 * Binds each cursor row to a list item for one pid. The item shows the title, with a coming-soon
 * prefix for inactive pids, plus an optional subtitle of dates and city and an optional thumbnail.
 * A section header appears above the first row only, and featured pids get a highlighted
 * background. Each row view is tagged with a Pid built from the cursor, so the shared click
 * listeners can read the pid back from the clicked view. Boolean resources decide which parts are
 * shown.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MultiEventDateUtil;
import com.selbero.azimov.util.ViewUtil;

public class PidCursorAdapter extends ResourceCursorAdapter {

    /**
     * Shown only above the row at cursor position 0. A null or empty header means no header row at
     * all.
     */
    private String header;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Optional. Only the six-argument constructor sets it, and bindView attaches it only when it
     * is non-null.
     */
    private View.OnLongClickListener longClickListener;

    public PidCursorAdapter(Context context, int layout, Cursor c, View.OnClickListener listener) {
        super(context, layout, c);
        this.context = context;
        this.clickListener = listener;
    }

    public PidCursorAdapter(Context context, int layout, String header, Cursor c, View.OnClickListener listener) {
        this(context, layout, c, listener);
        this.header = header;
    }

    public PidCursorAdapter(Context context, int layout, String header, Cursor c, View.OnClickListener listener, View.OnLongClickListener longLong) {
        this(context, layout, c, listener);
        this.header = header;
        this.longClickListener = longLong;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvSubtitle = view.findViewById(R.id.subtitle);

        // set up pid
        Pid pid = new Pid(cursor);
        view.setTag(pid);
        view.setOnClickListener(this.clickListener);
        if(this.longClickListener !=null){
            view.setOnLongClickListener(this.longClickListener);
        }
        String titlePrefix = "";
        // An inactive pid gets the coming-soon text plus " – " before its title. A null title
        // leaves only that prefix, or an empty string for an active pid.
        if(pid.getActive() == 0) {
            titlePrefix = context.getString(R.string.multievent_coming_soon) + " \u2013 ";
        }
        tvTitle.setText(pid.getTitle() != null ?  titlePrefix + pid.getTitle() : titlePrefix);


        StringBuilder subtitle = new StringBuilder();
        // With dates off and city on, the subtitle starts with the separator, giving " – "
        // followed by the city.
        if (context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates)) {
            subtitle.append(formatDateRange(pid.getTimeStart(), pid.getTimeStop()));
        }

        if (pid.getCity() != null && context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city)) {
            subtitle.append(" \u2013 ");
            subtitle.append(pid.getCity());
        }

        // An empty subtitle hides the view with GONE, so the row collapses instead of keeping a
        // blank line.
        if (subtitle.length() > 0) {
            tvSubtitle.setText(subtitle.toString());
            tvSubtitle.setVisibility(View.VISIBLE);
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }

        String imageUrl = pid.getPictureThumb();
        // The thumbnail is only loaded when enabled. Otherwise its visibility is left as the
        // layout defines it.
        if (context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_thumb)) {
            ImageView imageView = (ImageView)view.findViewById(R.id.thumbnail);
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView ipiv = ImageUtil.PopulateImageView.create(imageView, imageUrl);
            ipiv.setPlaceholder(ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.GENERIC));
            ipiv.load();
        }

        final LinearLayout layout = view.findViewById(R.id.header_layout);

        // Not every row layout has a header container, so a null layout skips header handling.
        // Clearing it first stops a recycled row from keeping a header added in an earlier
        // binding.
        if (layout != null) {
            layout.removeAllViews();
            if (cursor.getPosition() == 0
                    && !TextUtils.isEmpty(header)) {
                ViewUtil.MakeSectionHeaderItem h =
                        ViewUtil.MakeSectionHeaderItem.of(this.context, header);
                h.setTitle("multievent_");
                layout.addView(h.build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setVisibility(TextView.VISIBLE);
            } else {
                layout.setVisibility(TextView.GONE);
            }
        }

        // The background is set in both branches, so a recycled row never keeps a highlight from a
        // featured pid it showed before.
        if(CachePidTable.getInstance(context).isFeatured(pid.getId())){
            view.findViewById(R.id.content_layout).setBackgroundResource(R.color.event_row_highlight);
        }else {
            view.findViewById(R.id.content_layout).setBackgroundResource(R.drawable.list_item_bg);
        }
    }

    /**
     * Builds a date range from the parts returned by MultiEventDateUtil and drops the parts both
     * ends share. With month M, days 3 and 5 in one month of year Y, the result is "M 3 – 5 , Y".
     * With days 3 and 3 it is "M 3 , Y". Different years print both dates in full.
     */
    private String formatDateRange(String dateStart, String dateEnd) {
        String startMonth = MultiEventDateUtil.getMonth(dateStart);
        String startDay = MultiEventDateUtil.getDay(dateStart);
        String startYear = MultiEventDateUtil.getYear(dateStart);
        String endMonth = MultiEventDateUtil.getMonth(dateEnd);
        String endDay = MultiEventDateUtil.getDay(dateEnd);
        String endYear = MultiEventDateUtil.getYear(dateEnd);
        String out = "";

        if (startYear.equals(endYear)) {
            out = startMonth + " " + startDay + " \u2013 " + endMonth + " " + endDay + " , " + endYear;
            if (startMonth.equals(endMonth)) {
                out = startMonth + " " + startDay + " \u2013 " + endDay + " , " + endYear;
                if (startDay.equals(endDay)) {
                out = startMonth + " " + startDay + " , " + endYear;
                }
            }
        } else {
            out = startMonth + " " + startDay + " , " + startYear + " \u2013 "
                    + endMonth + " " + endDay + " , " + endYear;
        }

        return out;
    }
}
