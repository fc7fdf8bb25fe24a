/*
 * Shows a feedback form for an event, limited to a time window around the event. The adapter is a
 * FeedbackAdapter that receives the section JSON, the data object and the validation controller.
 * getStatus detaches the section outside the window computed by isWithinWindow, which can also be
 * called statically through isAvailable.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Prefs;
import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.FeedbackAdapter;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * Details section that allows user to submit feedback information for the given {@link Event}.
 *
 */
public class FeedbackDataExtensionSection extends DataExtensionSection {

    /**
     * Kept only to pass into the FeedbackAdapter.
     */
    private FeedbackValidationController validationController;

    public FeedbackDataExtensionSection(Cursor cursor, DetailsView fragment, DataObject data, final FeedbackValidationController validationController) {
        super(cursor, fragment, data);
        this.validationController = validationController;
    }


    /**
     * Passes no JSON, so only the configured offset applies, not a section's time_start_offset.
     */
    public static boolean isAvailable(Event event) {
        return isWithinWindow(event, null);
    }

    @Override
    protected DataExtensionAdapter createDataExtensionAdapter() {
        // Returns no adapter when there is no activity.
        final FragmentActivity a = getActivity();
        if(a == null){
            return null;
        } else {
            final String displayStyle = "";
            return new FeedbackAdapter(a, null, title, style, false, displayStyle, extensionName, getJson(), dataObject, validationController);
        }
    }

    @Override
    public DetailsSection.Status getStatus() {
        // Only Event data objects are checked against the window; other types fall through to the
        // parent status.
        if(dataObject instanceof Event && !isWithinWindow((Event) dataObject, getJson())){
            return DetailsSection.Status.NOT_ATTACHED;
        }

        return super.getStatus();
    }

    /**
     * Static helper that will determine if a given {@link Event} is in a feedback window.
     *
     * @param event To be checked
     * @param json Section data
     * @return {@code true} in case we are in a window for this event, {@code false} otherwise
     */
    public static boolean isWithinWindow(final Event event, final JSONObject json){

        // When hidden feedback is shown, the window check is skipped and feedback is always
        // available.
        if(Prefs.getInstance().isHiddenFeedbackShown()){
            return true;
        }

        final Date start = event.getStartTime();
        final long startTime;
        final long now = DateUtil.now().getTime();

        // An event without a start time is treated as open.
        if(start != null) {
            startTime = start.getTime();
        } else {
            return true;
        }

        // If feedback must wait for the start, any time before the start is closed.
        if(CONFIG.detailFeedbackShowAtTimeStart() && now < startTime){
            return false;
        }

        long timeStartOffset;

        if(json != null){
            timeStartOffset = json.optLong("time_start_offset", Long.MAX_VALUE);
        } else {
            timeStartOffset = Long.MAX_VALUE;
        }

        // A JSON time_start_offset is used as milliseconds, and Long.MAX_VALUE means unset. The
        // fallback CONFIG offset is in seconds and is multiplied by 1000: with 600, an event
        // starting at 10:00 opens for feedback at 10:10.
        if(timeStartOffset == Long.MAX_VALUE){
            timeStartOffset = CONFIG.feedbackTimeStartOffset();
            if(timeStartOffset != Long.MAX_VALUE){
                timeStartOffset = timeStartOffset * 1000l;
            }
        }

        // post event feedback start
        if(timeStartOffset != Long.MAX_VALUE && now < startTime + timeStartOffset){
            return false;
        }

        // Buffer seconds become milliseconds, and a zero buffer never closes the window. If there
        // is no stop time, the start time is used instead. For example, a stop at 11:00 with a
        // 3600 s buffer hides feedback after 12:00.
        final long bufferMs = CONFIG.feedbackHidePastEventBufferSeconds() * 1000;
        final Date stop = event.getStopTime();
        final long stopMs = (stop != null) ? stop.getTime() : startTime;

        // hide if the event has closed
        if(bufferMs != 0l && now > (stopMs + bufferMs)){
            return false;
        }

        return true;
    }
}
