package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.themers.CalendarDayThemer;
import com.selbero.azimov.util.CustomFont;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A horizontal day cell showing the short weekday, the day of month and the short month name. Each
 * part has its own font style and text size and takes the themer's colour.
 */
public class CalendarDayMiddleView extends LinearLayout {

    /**
     * Basic constructor
     *
     * @param day     the day to be used
     * @param themer the themer
     */
    public CalendarDayMiddleView(Calendar day, final CalendarDayThemer themer) {
        super(Controller.getAppContext());

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        final Context context = Controller.getAppContext();

        // inflate the view
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the txt_* ids below are found on this view.
        layoutInflater.inflate(R.layout.selector_middle_view, this, true);

        // apply layout params
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final int day_number = day.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the indexes of
        // getShortWeekdays(). Index 0 of that array is unused.
        final int day_number_week = day.get(Calendar.DAY_OF_WEEK);
        // MONTH is zero-based (January is 0), which matches the indexing of getShortMonths().
        // Names come from the default locale.
        final int day_number_month = day.get(Calendar.MONTH);

        // get the text view
        final TextView dayOfWeekView = (TextView) findViewById(R.id.txt_day_of_week);
        final TextView dayOfMonthView = (TextView) findViewById(R.id.txt_day_of_month);
        final TextView monthView = (TextView) findViewById(R.id.txt_month);

        // get text styles
        final int dowStyle = Theme.getInteger(R.integer.calendar_middle_day_week_text_style);

        // apply font styles
        CustomFont.getInstance(context).applyCustomFontStyle2(dayOfWeekView, dowStyle, true);

        final int domStyle = Theme.getInteger(R.integer.calendar_middle_day_month_text_style);
        CustomFont.getInstance(context).applyCustomFontStyle2(dayOfMonthView, domStyle, true);

        final int mStyle = Theme.getInteger(R.integer.calendar_middle_month_text_style);
        CustomFont.getInstance(context).applyCustomFontStyle2(monthView, mStyle, true);

        // set the day of week text
        String dayOfWeekString = (new DateFormatSymbols()).getShortWeekdays()[day_number_week];

        // optionally uppercase
        if (themer.isUppercase()) {
            // Uppercasing uses the default locale, as the weekday and month names do.
            dayOfWeekString = dayOfWeekString.toUpperCase();
        }

        // set text
        dayOfWeekView.setText(dayOfWeekString);

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_day_middle_textSize, dayOfWeekView);

        // apply the color
        themer.applyTextColor(dayOfWeekView);

        // set the day of month text
        // set text
        dayOfMonthView.setText(String.valueOf(day_number));

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_num_middle_textSize, dayOfMonthView);

        // apply the color
        themer.applyTextColor(dayOfMonthView);

        // set the month text
        String monthString = (new DateFormatSymbols()).getShortMonths()[day_number_month];

        // optionally uppercase
        final String monthUpper = themer.isUppercase() ? monthString.toUpperCase() : monthString;

        // apply the color
        themer.applyTextColor(monthView);

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_month_middle_textSize, monthView);
        // set text
        monthView.setText(monthUpper);

        // theme the view to set the background
        themer.applyBackground(this);
    }
}
