/*
 * Holds a tab with a list of attendee ids taken from the JSON "attendees" array, used to build the
 * network fragment. The list is parcelled as a serialized object after the base tab's fields.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTabMyNetwork extends GameTab implements Parcelable {
    /**
     * Stays null when the JSON has no "attendees" array, so callers of getAttendees must handle
     * null.
     */
    private ArrayList<Integer> attendees;

    public ArrayList<Integer> getAttendees() {
        return attendees;
    }

    @Override
    public Fragment createFragment() {
        return GameMyNetwork_F.newInstance(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameTabMyNetwork(JSONObject json) {
        super(json);
        JSONArray attendees = json.optJSONArray("attendees");
        if (attendees != null) {
            this.attendees = Util.jsonToIntegerList(attendees);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The whole ArrayList goes into the parcel as one Java-serialized object, not element by
        // element.
        dest.writeSerializable(attendees);
    }

    private GameTabMyNetwork(Parcel source) {
        super(source);
        // The unchecked cast relies on writeToParcel having stored an ArrayList of Integer.
        attendees = (ArrayList<Integer>) source.readSerializable();
    }

    public static final Creator<GameTabMyNetwork> CREATOR = new Creator<GameTabMyNetwork>() {
        public GameTabMyNetwork createFromParcel(Parcel source) {
            return new GameTabMyNetwork(source);
        }

        public GameTabMyNetwork[] newArray(int size) {
            return new GameTabMyNetwork[size];
        }
    };
}
