/*
 * Fills each three-line row from a cursor of ticket entries: the event date, parsed by
 * DateUtil.parseUtcDateTime and formatted for the configured time zone, then the venue and the
 * price, with a fixed ticket icon. Every row also gets the plain section header for searchText.
 * Tapping a row with a non-empty ticket_url does three things. It sends a "Get Ticket" analytics
 * event, opens the URL through Util.OpenWebSite for the activity, and reports a DETAIL_TICKET game
 * action carrying the DataObject given at construction and the row's _id as event_serial.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.HashMap;

public class TicketAdapter extends RowAdapter{
    private String searchText;
    /**
     * Shared by all rows: the same object is sent with every ticket game action, whichever row was
     * tapped.
     */
    private final DataObject dataObject;
    private FragmentActivity activity;

    public TicketAdapter(FragmentActivity activity, DataObject dataObject){
        super(activity, null, null);
        this.activity = activity;
        this.dataObject = dataObject;

    }
    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_3lines;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        addSimpleSectionHeader(context, view, cursor,searchText);

        final TextView title = (TextView) view.findViewById(R.id.title);
        Date dateTime = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndex("date")));
        title.setText(DateUtil.createEventDateFormat(context, DateUtil.getConfiguredTimeZone()).format(dateTime));

        ((TextView) view.findViewById(R.id.subtitle)).setText(cursor.getString(cursor.getColumnIndex("venue")));
        final TextView subtitle2 = (TextView)view.findViewById(R.id.subtitle2);
        subtitle2.setVisibility(View.VISIBLE);
        subtitle2.setText(cursor.getString(cursor.getColumnIndex("price")));

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        thumbnail.setImageResource(R.drawable.ticket_icon);
        // The URL and _id are copied into finals now because the adapter moves the cursor on to
        // other rows before any click happens.
        final String ticketUrl = cursor.getString(cursor.getColumnIndex("ticket_url"));
        final long eventSerial = cursor.getLong(cursor.getColumnIndex("_id"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty URL makes the tap do nothing, so no analytics event or game
                // action is recorded.
                if (!TextUtils.isEmpty(ticketUrl)) {
                    Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("Get Ticket", "", ""));
                    Util.OpenWebSite.forUrl(activity, ticketUrl).open();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("event_serial", eventSerial);
                    GameApi.getInstance().trackAction(GameActionType.DETAIL_TICKET, dataObject, params);

                }
            }
        });
    }
}
