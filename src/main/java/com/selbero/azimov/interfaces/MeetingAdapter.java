/*
 * Supplies a meetings request, its expected response type and the parser that turns responses into
 * meetings.
 */
package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.MeetingsApi;

/**
 * A meeting adapter
 */
public interface MeetingAdapter {
    MeetingParser getParser();

    MeetingsApi.ResponseType getResponseType();

    ApiRequest createRequest();
}
