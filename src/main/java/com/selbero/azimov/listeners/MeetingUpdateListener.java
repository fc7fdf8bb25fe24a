/*
 * Callback invoked with no arguments to signal a meeting update.
 */
package com.selbero.azimov.listeners;

public interface MeetingUpdateListener {
    public void onMeetingUpdated();
}
