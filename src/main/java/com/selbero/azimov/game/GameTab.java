/*
 * Base class for the game's tabs. The label and key are parsed from JSON, and each subclass
 * supplies its own screen through createFragment. Tabs are Parcelable so they can travel in
 * fragment arguments, and the key is what fragments compare to match update events to their tab.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Abstract class for representing all the different
 * tabs inside the UI
 *
 */
public abstract class GameTab implements Parcelable {

    private String label;
    private String key;

    public GameTab(JSONObject o) {
        label = o.optString("label");
        // A missing key becomes an empty string, which would still compare equal to another tab
        // missing its key.
        key = o.optString("key");
    }

    public abstract Fragment createFragment ();

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, label then key, must match the read order in the Parcel constructor below.
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    /**
     * For subclass parcel constructors; it reads fields in the same order writeToParcel writes
     * them, so any new field must be added to both.
     */
    protected GameTab(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }

}
