package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
 * A vertical day cell with the short weekday above the day of month. The full weekday name from
 * the default locale is set as the weekday's content description.
 */
public class CalendarDayShortView extends LinearLayout {

    private Context context;

    /**
     * Basic constructor
     *
     * @param day     the day to be used
     * @param themer  the themer
     */
    public CalendarDayShortView(Calendar day, final CalendarDayThemer themer) {
        super(Controller.getAppContext());

        context = Controller.getAppContext();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // inflate the view
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a root and no attach flag attaches the layout to this view and returns
        // this view, so v is this.
        final View v = inflater.inflate(R.layout.selector_short_view, this);

        final TextView dayOfWeek = (TextView) v.findViewById(R.id.txt_day_of_week);
        final TextView dayOfMonth = (TextView) v.findViewById(R.id.txt_day_of_month);

        // get text styles
        final int dowStyle = Theme.getInteger(R.integer.calendar_short_day_week_text_style);
        // apply font styles
        CustomFont.getInstance(context).applyCustomFontStyle2(dayOfWeek, dowStyle, true);

        final int domStyle = Theme.getInteger(R.integer.calendar_short_day_month_text_style);
        // apply font styles
        CustomFont.getInstance(context).applyCustomFontStyle2(dayOfMonth, domStyle, true);

        // set the day of month text
        final int day_of_month = day.get(Calendar.DATE);

        // set text
        dayOfMonth.setText(String.valueOf(day_of_month));

        // apply the color
        themer.applyTextColor(dayOfMonth);

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_num_textSize, dayOfMonth);

        // set the day of week text
        final int day_of_week = day.get(Calendar.DAY_OF_WEEK);
        // Indexed by DAY_OF_WEEK, 1 for Sunday to 7 for Saturday. Index 0 is never read here.
        String week = (new DateFormatSymbols()).getShortWeekdays()[day_of_week];

        // optionally uppercase
        if (themer.isUppercase()) {
            week = week.toUpperCase();
        }

        // apply the text-size
        themer.applyTextSize(R.dimen.sliding_tab_day_selector_day_textSize, dayOfWeek);
        // apply the color
        themer.applyTextColor(dayOfWeek);

        // set text
        dayOfWeek.setText(week);

        // set the content description
        dayOfWeek.setContentDescription((new DateFormatSymbols()).getWeekdays()[day_of_week]);

        // theme the view to set the background
        themer.applyBackground(this);
    }
}
