/*
 * Ad-carrying list for one schedule day, where the day number is stored as the view's Integer tag.
 * All instances share the static selectedDay, so when a DaySelected event arrives on the bus only
 * the list whose tag matches resumes ad rotation and the others pause. The view is subscribed to
 * the bus only while attached to a window, and a registration state change refreshes its adapter.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DaySelected;
import com.selbero.azimov.services.RegistrationSession;

public class ScheduleListView extends AzimovAdListView {

    public ScheduleListView(Context context) {
        super(context);
    }

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    /**
     * Day picked most recently across every instance, -1 until the first DaySelected event; being
     * static lets a list that loads its ad later know the current day.
     */
    private static int selectedDay = -1;

    private int getTagDay() {
        // The tag must hold an Integer set by whoever creates the list; it is unboxed on each
        // call.
        return (Integer) getTag();
    }

    @Override
    public void loadAd(String tagText) {
        super.loadAd(tagText);
        // After the ad loads, rotation resumes only if this list's day is the selected one.
        if (selectedDay == getTagDay()) adController.resumeRotation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with unregister in onDetachedFromWindow, so a detached list receives no events.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);

        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged rsc) {
        // Redraws rows through the adapter, which is null until one is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onScheduleDaySelected(DaySelected event) {
        try {
            int myDay = getTagDay();
            // selectedDay is written before the comparison, so it is updated even by lists that
            // then pause.
            selectedDay = event.day;

            if (selectedDay == myDay) {
                adController.resumeRotation();
            } else {
                adController.pauseRotation();
            }
        } catch (NumberFormatException e) {
            adController.pauseRotation();
        }
    }
}
