/*
 * Stores one attendee's first and last name in the meeting_attendee table, keyed by a serial kept
 * as text. A new attendee carries serial "-1" until save assigns the next free number.
 * getFirstName and getLastName load the row by serial on first use and then keep the values.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.userData.UserData;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingAttendee{
	public enum Columns{
		first_name,
		last_name,
		serial;
	}

	public final static String CREATE_TABLE_SQL = "CREATE TABLE meeting_attendee " + "(" +
			Columns.first_name + " text, " +
			Columns.last_name + " text," +
			Columns.serial + " integer PRIMARY KEY)";

	private String firstName = "";
	private String lastName = "";
	private String serial = "-1";
	private boolean loaded;

	/**
	 * The serial is one past the highest saved serial, so each new attendee gets a row of its own.
	 */
	private String computeSerial(){
		// IFNULL covers an empty table, so the first serial is 1; with saved serials 3 and 7 the
		// next one is 8.
		Cursor cursor = getDatabase().rawQuery("SELECT IFNULL(MAX(" + Columns.serial + "), 0) + 1 FROM meeting_attendee", null);
		cursor.moveToFirst();
		String next = cursor.getString(0);
		cursor.close();
		return next;
	}

	private SQLiteDatabase getDatabase(){
		return UserData.getInstance().getDatabase();
	}

	private void loadFromDatabase(){
		if(loaded){
			return;
		}
		// Columns are requested in enum order, so each ordinal is the cursor index read below.
		Columns [] columns = Columns.values();

		String [] stringArray = new String[columns.length];
		for(int x = 0; x < stringArray.length; x++){
			stringArray[x] = columns[x].name();
		}
		Cursor cursor = getDatabase().query("meeting_attendee", stringArray, Columns.serial +" = ?", new String[]{serial}, null, null, null );

		if(cursor.moveToNext()){
			this.lastName = cursor.getString(Columns.last_name.ordinal());
			this.firstName = cursor.getString(Columns.first_name.ordinal());
		}
		cursor.close();
		// Set even when no row matched, so the query runs at most once per instance and the
		// defaults stay.
		loaded = true;
	}

	/**
	 * The cursor must carry the columns in Columns order. loaded stays false, so the first getter
	 * still queries the row by this serial.
	 */
	public MeetingAttendee(Cursor cursor){
		firstName = cursor.getString(Columns.first_name.ordinal());
		lastName = cursor.getString(Columns.last_name.ordinal());
		serial = cursor.getString(Columns.serial.ordinal());
	}

	public MeetingAttendee(){
		//Default constructor.
	}

	public String getFirstName(){
		loadFromDatabase();
		return firstName;
	}

	public String getLastName(){
		loadFromDatabase();
		return lastName;
	}

	public String getSerial(){
		return serial;
	}

	public boolean save(){
		ContentValues contentValues = new ContentValues();
		contentValues.put(Columns.first_name.name(), firstName);
		contentValues.put(Columns.last_name.name(), lastName);

		if("-1".equals(serial)){
			serial = computeSerial();
		}

		contentValues.put(Columns.serial.name(), serial);

		// Replaces any row with the same serial. Success means a row id other than -1.
		long result = getDatabase().insertWithOnConflict("meeting_attendee", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		return result != -1? true: false;
	}
}
