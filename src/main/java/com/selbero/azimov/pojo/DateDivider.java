/*
 * A favorites-list item that shows a date as a section header. bindView builds a new header view
 * every time, with the date formatted by DateUtil and 5 dp side padding. convertView is used only
 * to supply a context, and the application context is used when it is null.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.Date;

public class DateDivider implements FavoriteListItem {

    private Date date;

    /**
     * Converted from 5 dp to pixels once, when the divider is created.
     */
    private int padding = Util.dipToPixels(5);

    public DateDivider(Date date) {
        this.date = date;
    }

    @Override
    public View bindView(View convertView) {

        Context context = (convertView != null) ? convertView.getContext() : Controller.getAppContext();
        ViewUtil.MakeSectionHeaderItem builder = ViewUtil.MakeSectionHeaderItem.of(context, DateUtil.formatDateTime(date));
        builder.setSidePadding(padding);
        return builder.build();
    }

    @Override
    public Date getDate() {
        return date;
    }
}
