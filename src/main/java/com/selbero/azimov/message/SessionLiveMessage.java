/*
 * Read-only snapshot of one stored live-stream message, filled once from the current row of a
 * database cursor and exposed only through getters.
 */
package com.selbero.azimov.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.SessionLiveStreamMessages;

import java.io.Serializable;

public class SessionLiveMessage implements Serializable {
  private String message;
  private SessionLiveStreamMessages.StreamStatus status;
  private int attendeeSerial;
  private String uuid;
  private String timestamp;
  private boolean synchronised;
  private boolean anonymous;

  /**
   * A null cursor leaves every field at its default: null strings, serial 0 and both flags false.
   */
  public SessionLiveMessage(final Cursor cursor) {
    if (cursor != null) {
      attendeeSerial = cursor.getInt(cursor.getColumnIndex("attendee_serial"));
      timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
      message = cursor.getString(cursor.getColumnIndex("message"));

      final String streamStatus = cursor.getString(cursor.getColumnIndex("status"));
      // The stored status is upper-cased to match the enum constant names. A value that matches no
      // constant throws IllegalArgumentException, while a null or empty value leaves status null.
      if (!TextUtils.isEmpty(streamStatus)) {
        status = SessionLiveStreamMessages.StreamStatus.valueOf(streamStatus.toUpperCase());
      }

      // The uuid stays null when the column is NULL.
      if (!cursor.isNull(cursor.getColumnIndex("uuid"))) {
        uuid = cursor.getString(cursor.getColumnIndex("uuid"));
      }

      // The flags are true only for a stored value of 1; NULL keeps them false.
      if (!cursor.isNull(cursor.getColumnIndex("synchronised"))) {
        synchronised = cursor.getInt(cursor.getColumnIndex("synchronised")) == 1;
      }

      if (!cursor.isNull(cursor.getColumnIndex("anonymous"))) {
        anonymous = cursor.getInt(cursor.getColumnIndex("anonymous")) == 1;
      }
    }
  }

  public int getAttendeeSerial() {
    return attendeeSerial;
  }

  public String getMessage() {
    return message;
  }

  public SessionLiveStreamMessages.StreamStatus getStatus() {
    return status;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public boolean isSynchronised() {
    return synchronised;
  }
}
