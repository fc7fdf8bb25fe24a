/*
 * Labels a message date by how far it is from now: the time of day for today, the yesterday string
 * for the previous day, a short weekday name within the current week, and otherwise a short date.
 * A null date gives null.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date formatter for direct messages.
 */
public class DirectMessageDateFormater {

    /**
     * Date format.
     */
    private DateFormat dateFormat;

    /**
     * Time format.
     */
    private DateFormat timeFormat;

    /**
     * Factory used to construct dates.
     */
    private DateFactory dateFactory;

    public DirectMessageDateFormater() {
        dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());
        dateFactory = new DateFactory() {
            @Override
            public Date getDate() {
                return new Date();
            }
        };
    }

    /**
     * Format the message date.
     */
    public String formatMessageDate(Date date, Context context) {
        String formattedMessageDate = null;

        if (date != null) {
            GregorianCalendar messageCalendar = new GregorianCalendar();
            messageCalendar.setTime(date);

            GregorianCalendar currentCalendar = new GregorianCalendar();
            currentCalendar.setTime(this.dateFactory.getDate());

            int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
            int messageDay = messageCalendar.get(Calendar.DAY_OF_YEAR);

            int currentYear = currentCalendar.get(Calendar.YEAR);
            int messageYear = messageCalendar.get(Calendar.YEAR);
            int difYear = currentYear - messageYear;

            // Length of the message's year, used to recognize its last day when today is January
            // 1.
            int lastDayOfYear = 0;
            if (messageCalendar.isLeapYear(messageCalendar.get(Calendar.YEAR))) {
                lastDayOfYear = 366;
            } else {
                lastDayOfYear = 365;
            }

            if (currentDay == messageDay && difYear == 0) {
                formattedMessageDate = this.timeFormat.format(messageCalendar.getTime());
            } else if (difYear == 0 && currentDay - 1== messageDay || difYear == 1 && currentDay == 1 && messageDay == lastDayOfYear){
                formattedMessageDate = context.getString(R.string.yesterday);
            } else if (currentCalendar.get(Calendar.WEEK_OF_YEAR) == messageCalendar.get(Calendar.WEEK_OF_YEAR) && difYear == 0) {
                formattedMessageDate = DateFormatSymbols.getInstance().getShortWeekdays()[messageCalendar.get(Calendar.DAY_OF_WEEK)];
            }

            // Dates in earlier weeks or years match none of the branches and fall back to
            // yy-MM-dd.
            if (TextUtils.isEmpty(formattedMessageDate)) {
                formattedMessageDate = this.dateFormat.format(messageCalendar.getTime());
            }
        }

        return formattedMessageDate;
    }
}
