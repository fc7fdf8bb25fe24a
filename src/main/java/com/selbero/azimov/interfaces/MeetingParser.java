package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.Meeting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meeting parser
 */
public interface MeetingParser {
    /**
     * Parse the response as an object
     *
     * @param response the response
     * @return the meetings
     */
    List<Meeting> parseObject(JSONObject response);

    /**
     * Parse the response as a list
     *
     * @param response the response
     * @return the meetings
     */
    List<Meeting> parseList(JSONArray response);
}
