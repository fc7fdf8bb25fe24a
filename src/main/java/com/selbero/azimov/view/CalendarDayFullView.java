/*
 * Builds a centred, single-line label for one day. The date is formatted with the configured
 * pattern in the configured time zone, or the R.string.all text is used instead. The themer then
 * sets case, colour, text size and the container's background.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.themers.CalendarDayThemer;
import com.selbero.azimov.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarDayFullView extends RelativeLayout {
    /**
     * Basic constructor
     *
     * @param day     the day to be used
     * @param themer the themer
     */
    public CalendarDayFullView(final Calendar day, final CalendarDayThemer themer) {
        // Both this layout and its text view use the application context from Controller, not one
        // passed in by the caller.
        super(Controller.getAppContext());

        setGravity(Gravity.CENTER);

        final Context context = Controller.getAppContext();

        // set the text size
        final int textStyle = Theme.getInteger(R.integer.calendar_full_day_text_style);
        final TextView textView = new AzimovTextView(context, textStyle);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);

        String dateString;
        // A calendar set to exactly -1 ms selects the R.string.all text instead of a formatted
        // date.
        if (day.getTimeInMillis() == -1) {
            dateString = context.getString(R.string.all);
        } else {
            // format the date for display
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CONFIG.scheduleCalendarFullFormat(), Locale.getDefault());
            // The configured zone, not the device zone, decides which calendar date and time the
            // label shows for the given instant.
            simpleDateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
            dateString = simpleDateFormat.format(day.getTime());
        }

        // optionally uppercase
        if (themer.isUppercase()) {
            // toUpperCase() with no argument uses the default locale.
            dateString = dateString.toUpperCase();
        }

        // set text
        textView.setText(dateString);

        // apply the color
        themer.applyTextColor(textView);

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_day_textSize, textView);

        // theme the view to set the background
        themer.applyBackground(this);

        // RelativeLayout turns these LinearLayout params into its own and keeps the wrap-content
        // width and match-parent height. Centring comes from the gravity set on this layout.
        addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
