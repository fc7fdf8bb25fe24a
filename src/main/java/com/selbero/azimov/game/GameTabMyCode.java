/*
 * Holds a tab carrying a single code string read from JSON, which the code fragment is built from.
 * The code is parcelled after the base tab's fields and read back in the same order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class GameTabMyCode extends GameTab implements Parcelable {
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public Fragment createFragment() {
        return GameMyCode_F.newInstance(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameTabMyCode(JSONObject json) {
        super(json);
        // optString yields an empty string rather than null when "code" is absent.
        code = json.optString("code");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
    }

    private GameTabMyCode(Parcel source) {
        super(source);
        // Must read in the same order writeToParcel writes: base fields first, then the code.
        code = source.readString();
    }

    public static final Creator<GameTabMyCode> CREATOR = new Creator<GameTabMyCode>() {
        public GameTabMyCode createFromParcel(Parcel source) {
            return new GameTabMyCode(source);
        }

        public GameTabMyCode[] newArray(int size) {
            return new GameTabMyCode[size];
        }
    };
}
