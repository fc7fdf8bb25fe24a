/*
 * Fetches meetings through the product's MeetingAdapter, stores them, and deletes any stored
 * meeting whose serial is missing from the response. The adapter supplies the request, says
 * whether the answer is a JSON object or array, and parses it; parsing and saving run on the
 * serial thread and the change event is posted on the main thread. When meetings are disabled in
 * CONFIG, deleteMeetingsNotIn is called with an empty serial list on the disk thread instead and
 * nothing is requested.
 */
package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.pritelor.core.AppComponent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.util.Util;

import java.util.List;

public class MeetingsApi implements AppComponent {

    public enum ResponseType {
        OBJECT, ARRAY
    }

    @Deprecated
    public MeetingsApi() {
    }

    public void syncMeetings() {

        // With the feature off no request is made; the empty serial list is the same argument
        // handleMeetings passes for an empty response.
        if (!CONFIG.meetingsEnabled()) {
            ThreadManager.diskManager().execute(() -> {
                MeetingController controller = new MeetingController();
                controller.deleteMeetingsNotIn("");
            });
            return;
        }

        MeetingAdapter meetingAdapter = Product.getInstance().getMeetingAdapter();
        // Without an adapter nothing is requested and stored meetings are left alone.
        if (meetingAdapter == null) {
            return;
        }

        ApiRequest request = meetingAdapter.createRequest();
        ResponseType responseType = meetingAdapter.getResponseType();

        // Only the listener matching the adapter's response type is set, so its parser is called
        // with parseObject or parseList accordingly.
        switch (responseType) {
            case OBJECT:
                request.setJsonObjectRequestListener((success, req, object) -> {

                    // A null body is dropped before any parsing, leaving stored meetings
                    // untouched.
                    if (object == null) {
                        return;
                    }

                    // Run the parsing in the background
                    ThreadManager.serialManager().execute(() -> {
                        List<Meeting> list = meetingAdapter.getParser().parseObject(object);
                        handleMeetings(success, list);
                    });
                });

                break;
            case ARRAY:

                request.setJsonArrayRequestListener((success, req, object) -> {
                    if (object == null) {
                        return;
                    }

                    // Run the parsing in the background
                    ThreadManager.serialManager().execute(() -> {
                        List<Meeting> list = meetingAdapter.getParser().parseList(object);
                        handleMeetings(success, list);
                    });
                });
            break;
        }

        request.execute();
    }

    /**
     * Saving and deletion happen only on success with a non-null list. Serials are joined with
     * commas, e.g. 4 and 7 give "4,7"; an empty list gives "", the same argument the disabled path
     * uses.
     */
    public void handleMeetings(boolean success, List<Meeting> list) {
        if (success && list != null) {

            // Save list and create serial list
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                Meeting meeting = list.get(i);
                meeting.save();
                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(meeting.getSerial());
            }

            // Delete unused meetings
            MeetingController controller = new MeetingController();
            controller.deleteMeetingsNotIn(builder.toString());
            // Subscribers are notified on the main thread after saving and deletion have finished
            // on the serial thread.
            Util.runOnMainThread(() -> {
                BusProvider.post(new MeetingStatusChange());
            });
        }
    }

    @Override
    public void initialize() {
    }
}
