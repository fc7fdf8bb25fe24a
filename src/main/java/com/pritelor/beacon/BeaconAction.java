/*
 * Immutable rule for what a beacon triggers: when it fires (trigger type, dwell time, active time
 * window, signal strength), what it shows (message, deep link and their fallbacks) and how often.
 * It is built from a Fields holder that BeaconActionDAO fills. Identity is by serial alone, so two
 * actions with the same serial are equal in sets and maps whatever their other values.
 */
package com.pritelor.beacon;

import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;

import java.net.URI;
import java.util.Date;

public class BeaconAction {
    private final String serial;
    private final TriggerType triggerType;
    private final Date timeStart;
    private final Date timeStop;
    private final long minDwellTimeMillis;
    private final String message;
    private final String fallbackMessage;
    private final String deeplinkUrl;
    private final String fallbackDeeplinkUrl;
    private final boolean backgroundModeEnabled;
    private final boolean inRange;
    private final boolean trackingFootFall;
    private final long triggerFrequencyMillis;
    private final int minRssi;
    private final String description;

    /**
     * Copies the holder once. Only the deep link is normalised to "", because the DAO may put a
     * null from the database into Fields, and getTrackingId needs a non-null string.
     */
    public BeaconAction(Fields fields) {
        serial = fields.serial;
        triggerType = fields.triggerType;
        timeStart = fields.timeStart;
        timeStop = fields.timeStop;
        minDwellTimeMillis = fields.minDwellTimeMillis;
        message = fields.message;
        fallbackMessage = fields.fallbackMessage;
        String deepLinkUrl = fields.deeplinkUrl;
        if (deepLinkUrl != null) {
            deeplinkUrl = deepLinkUrl;
        }
        else {
            deeplinkUrl = "";
        }
        fallbackDeeplinkUrl = fields.fallbackDeeplinkUrl;
        backgroundModeEnabled = fields.backgroundModeEnabled;
        inRange = fields.inRange;
        trackingFootFall = fields.trackingFootFall;
        triggerFrequencyMillis = fields.triggerFrequencyMillis;
        minRssi = fields.minRssi;
        description = fields.description;
    }

    /**
     * A minRssi of 0 turns the filter off. A negative value requires a strictly stronger signal,
     * so with -70 a reading of -65 matches and -70 does not; a positive minRssi never matches.
     */
    public boolean matchesRssi(int rssi) {
        return (minRssi < 0 && minRssi < rssi) || minRssi == 0;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getFallbackDeeplinkUrl() {
        return fallbackDeeplinkUrl;
    }

    public String getFallbackMessage() {
        return fallbackMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only exact BeaconAction instances compare equal, never subclasses. Both equals and
        // hashCode dereference serial, so it must be non-null.
        if (o == null || BeaconAction.class != o.getClass()) return false;

        BeaconAction action = (BeaconAction) o;

        return serial.equals(action.serial);
    }

    public String getMessage() {
        return message;
    }

    public long getMinDwellTimeMillis() {
        return minDwellTimeMillis;
    }

    /**
     * Prefers the deep link and falls back to fallbackDeeplinkUrl when it is empty; returns null
     * when both are empty or null.
     */
    public Nav getNav() {
        String nav = deeplinkUrl;

        if (TextUtils.isEmpty(nav)) {
            nav = fallbackDeeplinkUrl;
        }

        if (TextUtils.isEmpty(nav)) {
            return null;
        }
        return new Nav(Uri.parse(nav));
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    public String getSerial() {
        return serial;
    }

    public long getTriggerFrequencyMillis() {
        return triggerFrequencyMillis;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public boolean isBackgroundModeEnabled() {
        return backgroundModeEnabled;
    }

    public boolean isInRange() {
        return inRange;
    }

    /**
     * Both bounds are inclusive and a null bound is open, so an action with neither time set is
     * always active.
     */
    public boolean isActive() {
        Date now = DateUtil.now();

        return (timeStart == null || timeStart.before(now) || timeStart.equals(now)) &&
                (timeStop == null || timeStop.after(now) || timeStop.equals(now));
    }

    public boolean isTrackingFootFall() {
        return trackingFootFall;
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
                "mSerial=" + serial +
                ", mTriggerType=" + triggerType +
                ", mTimeStart=" + timeStart +
                ", mTimeStop=" + timeStop +
                ", mMinDwellTimeInMilli=" + minDwellTimeMillis +
                ", mMessage='" + message + '\'' +
                ", mFallbackMessage='" + fallbackMessage + '\'' +
                ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
                ", mFallbackDeeplinkUrl='" + fallbackDeeplinkUrl + '\'' +
                ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
                ", mIsInRange=" + inRange +
                ", mIsTrackingFootFall=" + trackingFootFall +
                ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
                ", mDescription=" + description +
                '}';
    }

    /**
     * Starts from the serial and appends "_" plus the object id when the deep link resolves to an
     * Event; serial "B1" with event id 7 gives "B1_7". URI.create throws IllegalArgumentException
     * for a deep link that is not a valid URI.
     */
    public String getTrackingId() {

        String id = serial;

        Nav nav = new Nav(URI.create(deeplinkUrl));
        DataObject data = nav.getDataObject();
        if (data instanceof Event) {
            id += "_" + data.getObjectId();
        }

        return id;
    }

    /**
     * Mutable, package-visible holder that BeaconActionDAO fills column by column and hands to the
     * constructor. The empty defaults on the URL fields remain only when the loader leaves those
     * fields unset.
     */
    public static class Fields {
        String serial;

        //Trigger On
        TriggerType triggerType;

        //Time range
        Date timeStart;
        Date timeStop;

        //Trigger when
        long minDwellTimeMillis;

        //Content
        String message;
        String fallbackMessage;
        String deeplinkUrl = "";
        String fallbackDeeplinkUrl = "";

        //Frequency & Device Filter
        long triggerFrequencyMillis;
        int minRssi;

        //Tracking
        boolean backgroundModeEnabled;
        boolean inRange;
        boolean trackingFootFall;

        String description;
    }
}
