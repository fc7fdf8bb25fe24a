package com.selbero.azimov.pojo;

/**
 * Posted on the bus when the meetings list or a meeting's status changed.
 */
public class MeetingStatusChange {
}
