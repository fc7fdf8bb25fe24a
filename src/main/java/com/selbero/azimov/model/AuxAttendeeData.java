/*
 * One auxiliary data-extension row for an attendee, built from a JSON object and written to
 * aux_attendee_data in the user-data database. The JSON constructor copies the recognised
 * non-empty fields, toContentValues maps the fields to columns, and save inserts or replaces the
 * row unless the serial reference is "-1". The default table name "a" is the prefix
 * Attendee.buildAuxQuery filters on, so that query finds the rows saved here.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.Log;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class AuxAttendeeData {

    private String serial;
    private String key;
    private String tableName = "a";
    private String serialRef;

    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String value;
    private String grouping;

    /**
     * Stays 0 when sort_order is absent or not an integer.
     */
    private int sortOrder;

    public AuxAttendeeData(String serialRef) {
        this.serialRef = serialRef;
    }

    public AuxAttendeeData(String serialRef, String key, JSONObject json) {
        this(serialRef);
        this.key = key;
        this.applyJson(json);
    }

    /**
     * Every JSON value is read as a string with optString, so a sort_order of 3 arrives as "3".
     * Keys whose string is empty are skipped, and their fields keep their current values.
     */
    private void applyJson(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                this.applyField(key, value);
            }
        }
    }

    /**
     * Fields not listed here fall out of the switch and are ignored. A sort_order such as "x" is
     * logged and stored as 0.
     */
    private void applyField(String field, String value) {
        switch (field) {
            case "title":
                this.title = value;
                break;
            case "value":
                this.value = value;
                break;
            case "link":
                this.link = value;
                break;
            case "sort_order":
                try {
                    this.sortOrder = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.verbose("AuxAttendeeData", "invalid sort order", e);
                    this.sortOrder = 0;
                }
                break;
            case "grouping":
                this.grouping = value;
                break;
            case "picture_url":
                this.pictureUrl = value;
                break;
            case "subtitle":
                this.subtitle = value;
                break;
        }
    }

    /**
     * The serial column is written only when a serial is set; otherwise it is left out for the
     * database to fill. Every other column is always written, including null values.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(this.getSerial())) {
            values.put("serial", this.getSerial());
        }
        values.put("table_name", this.getTableName());
        values.put("serial_ref", this.getSerialRef());
        values.put("key", this.getKey());
        values.put("title", this.getTitle());
        values.put("subtitle", this.getSubtitle());
        values.put("picture_url", this.getPictureUrl());
        values.put("link", this.getLink());
        values.put("value", this.getValue());
        values.put("grouping", this.getGrouping());
        values.put("sort_order", this.getSortOrder());

        return values;
    }

    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    public String getSerial() {
        return serial;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSerialRef() {
        return serialRef;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getGrouping() {
        return grouping;
    }

    /**
     * Rows whose serial ref is "-1" are logged and not written. Otherwise CONFLICT_REPLACE
     * replaces any existing row that clashes on a unique constraint.
     */
    public void save() {
        if (!this.serialRef.equals("-1")) {
            this.getDatabase().insertWithOnConflict("aux_attendee_data",
                    null, this.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            Log.info("AuxAttendeeData", "Invalid serial for auxiliary attendee data");
        }
    }
}
