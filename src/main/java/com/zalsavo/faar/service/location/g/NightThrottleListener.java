/*
 * Location event listener that, while the motion sensor reports no movement and the local hour is
 * from 22 through 5, calls applyFactor with 1.5 on the location requester. The hour comes from the
 * injected clock's time and time zone. It accepts every sample list and does nothing when location
 * ends.
 */
package com.zalsavo.faar.service.location.g;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationEventListener;
import com.zalsavo.faar.service.location.LocationRequester;
import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.e.LocationEvent;
import com.zalsavo.faar.service.location.sensors.MotionSensor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class NightThrottleListener implements LocationEventListener {
    private final Clock clock;
    private final MotionSensor motionSensor;

    /**
     * Must be set before a night event arrives while stationary, since it is used with no null
     * check.
     */
    public LocationRequester locationRequester;

    public NightThrottleListener(Clock clock, MotionSensor motionSensor) {
        this.clock = clock;
        this.motionSensor = motionSensor;
    }

    @Override 
    public final boolean acceptLocations(LocationEvent locationEvent, List<LocationSample> list) {
        return true;
    }

    @Override 
    public final void onLocationEnd(LocationEvent locationEvent) {
    }

    @Override 
    public final void onLocationEvent(LocationEvent locationEvent) {
        if (!motionSensor.isMoving()) {
            // The calendar uses the clock's time zone, so the hour is local to it: 23:30 gives 23,
            // which counts as night, while 06:00 gives 6, which is day.
            GregorianCalendar gregorianCalendar = new GregorianCalendar(clock.getTimeZone());
            gregorianCalendar.setTimeInMillis(clock.currentTimeMillis());
            int hour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
            // night hours: from 22:00 until 06:00
            boolean isNight = false;
            if (hour >= 22 || hour < 6) {
                isNight = true;
            }
            if (isNight) {
                // Called on every qualifying event, not just the first.
                locationRequester.applyFactor(1.5d);
            }
        }
    }
}
