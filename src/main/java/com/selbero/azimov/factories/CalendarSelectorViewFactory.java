/*
 * Builds the per-day views of a calendar selector in the style read once from configuration. Every
 * view it creates shares one day themer.
 */
package com.selbero.azimov.factories;

import android.view.View;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.themers.CalendarDayThemer;
import com.selbero.azimov.view.CalendarDayFullView;
import com.selbero.azimov.view.CalendarDayMiddleView;
import com.selbero.azimov.view.CalendarDayShortView;

import java.util.Calendar;

public class CalendarSelectorViewFactory {
    private CalendarDayThemer dayThemer = new CalendarDayThemer();
    private String viewType = CONFIG.scheduleCalendarStyle();

    public CalendarSelectorViewFactory(){
        // Lowercased once so the switch in createView matches whatever case the configuration
        // uses.
        viewType = viewType.toLowerCase();
    }

    public View createView(Calendar date){
        switch (viewType){
            case "short":
                return new CalendarDayShortView(date, dayThemer);
            case "middle":
                return new CalendarDayMiddleView(date, dayThemer);
            case "full":
                return new CalendarDayFullView(date, dayThemer);
        }
        // Unknown styles fall back to the short view. isShortStyle then still reports false, even
        // though short views are produced.
        return new CalendarDayShortView(date, dayThemer);
    }

    public boolean isShortStyle(){
       return viewType.equalsIgnoreCase("short");
    }



}
