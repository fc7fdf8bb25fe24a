/*
 * Holds the attendees of one meeting, identified by its serial, in memory, loading them from the
 * user-data database at most once and writing them back together with the rows that link each
 * attendee to the meeting. getAttendees and getAttendeesSummary trigger the load; addAttendee,
 * hasAttendees and saveAll only use what is already in the list.
 */
package com.selbero.azimov.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingAttendeeController {

    private String meetingSerial = "-1";
    private List<MeetingAttendee> attendees = new ArrayList<>();
    /**
     * Once true, the list is never reloaded; attendees added before the first load stay ahead of
     * the loaded rows.
     */
    private boolean loaded = false;

    public MeetingAttendeeController(String meetingSerial) {
        this.meetingSerial = meetingSerial;
    }

    private void loadAttendees() {
        if (!loaded) {
            SQLiteDatabase database = UserData.getInstance().getDatabase();
            // Reads every MeetingAttendee column for attendees linked to this meeting, binding the
            // serial as a parameter.
            String query = "SELECT " + DatabaseUtil.joinEnums(EnumSet.allOf(MeetingAttendee.Columns.class)) +
                            " FROM meeting_attendee JOIN meeting_attendee_links on attendee_serial = " +
                            MeetingAttendee.Columns.serial + " WHERE meeting_serial = ?";
            Cursor cursor = database.rawQuery(query, new String[]{meetingSerial});

            while (cursor.moveToNext()) {
                attendees.add(new MeetingAttendee(cursor));
            }

            cursor.close();

            loaded = true;
        }
    }

    public void addAttendee(MeetingAttendee meetingAttendee) {
        this.attendees.add(meetingAttendee);
    }

    public List<MeetingAttendee> getAttendees() {
        loadAttendees();
        return attendees;
    }

    public boolean hasAttendees() {
        // Does not load, so it is false until attendees are loaded or added.
        return !this.attendees.isEmpty();
    }

    public void saveAll() {
        // Saves each attendee in the list, loaded ones included, then writes its link row.
        for (MeetingAttendee meetingAttendee : attendees) {
            meetingAttendee.save();
            saveLink(meetingAttendee);
        }
    }

    public String getAttendeesSummary() {
        loadAttendees();

        StringBuilder builder = new StringBuilder();

        for (Iterator<MeetingAttendee> iterator = attendees.iterator(); iterator.hasNext(); ) {
            MeetingAttendee meetingAttendee = iterator.next();

            // Each attendee adds one line, so two attendees give "A B\nC D\n", with a trailing
            // newline; no attendees give an empty string.
            builder.append(meetingAttendee.getFirstName() + " " + meetingAttendee.getLastName());
            builder.append("\n");
        }

        return builder.toString();
    }

    private void saveLink(MeetingAttendee meetingAttendee) {
        ContentValues linkCv = new ContentValues();
        linkCv.put("attendee_serial", meetingAttendee.getSerial());
        linkCv.put("meeting_serial", meetingSerial);
        // If the table's constraints report a conflict, the existing row is replaced instead of
        // the insert failing.
        UserData.getInstance().getDatabase().insertWithOnConflict("meeting_attendee_links", null, linkCv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
