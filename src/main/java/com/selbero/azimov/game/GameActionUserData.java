/*
 * Holds one user's progress on a single game action (unlock time, use count, points), read from a
 * server JSON object and passed between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order: count, points, then the
 * timestamp as epoch milliseconds.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class GameActionUserData implements Parcelable {
    private Date unlockedTimestamp;
    private Integer count;
    private Integer points;

    public Integer getCount() {
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(count);
        dest.writeValue(points);
        // A missing timestamp is written as -1, and the Parcel constructor turns -1 back into
        // null.
        dest.writeLong(unlockedTimestamp != null ? unlockedTimestamp.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameActionUserData(JSONObject jsonObject) {
        if(jsonObject.has("unlocked_timestamp")) {
            unlockedTimestamp = DateUtil.DateBuilder.fromIso8601(jsonObject.optString("unlocked_timestamp")).getDate();
        }
        // optInt runs only when the key is present, so an absent key leaves null rather than 0 and
        // callers can tell "not sent" from zero.
        count = jsonObject.has("count")?jsonObject.optInt("count"):null;
        points = jsonObject.has("points")?jsonObject.optInt("points"):null;
    }

    public static final Creator<GameActionUserData> CREATOR = new Creator<GameActionUserData>() {
        @Override
        public GameActionUserData createFromParcel(Parcel in) {
            return new GameActionUserData(in);
        }

        @Override
        public GameActionUserData[] newArray(int size) {
            return new GameActionUserData[size];
        }
    };

    private GameActionUserData(Parcel parcel) {

        // The reads follow writeToParcel's order exactly. Changing either side without the other
        // shifts every field that comes after.
        count = (Integer)parcel.readValue(Integer.class.getClassLoader());
        points = (Integer)parcel.readValue(Integer.class.getClassLoader());
        long date = parcel.readLong();
        unlockedTimestamp = date == -1 ? null : new Date(date);
    }
}
