package com.selbero.azimov.themers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * Colours, text sizes and case of the day cells of the schedule's day selector
 */
public class CalendarDayThemer {

    /**
     * Whether the day names are shown in upper case
     */
    public boolean isUppercase() {
        return Theme.getInteger(R.integer.sliding_tab_day_selector_textUppercase) == 1;
    }

    /**
     * Applies the selected and normal text colours
     */
    public void applyTextColor(TextView textView) {
        final Context context = Controller.getAppContext();
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                Theme.GetColor.of(context).setDefaultRes(R.color.sliding_tab_day_selector_font_color_selected).resolveColor(),
                Theme.GetColor.of(context).setDefaultRes(R.color.sliding_tab_day_selector_font_color_normal).resolveColor()
        };
        textView.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Applies the themed text size, the dimension resource being the default
     */
    public void applyTextSize(int dimensionRes, TextView textView) {
        Float size = Theme.GetDimension.of(Controller.getAppContext()).setDefaultRes(dimensionRes).asFloat();
        if (size != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Applies the selected and normal backgrounds
     */
    public void applyBackground(View view) {
        final Context context = Controller.getAppContext();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(
                Theme.GetColor.of(context).setDefaultRes(R.color.sliding_tab_day_selector_bg_color_selected).resolveColor()));
        drawable.addState(new int[]{}, new ColorDrawable(
                Theme.GetColor.of(context).setDefaultRes(R.color.sliding_tab_day_selector_bg_color_normal).resolveColor()));
        Reflect.setBackground(view, drawable);
    }
}
