/*
 * Value model of a game action, built from a JSON object that can nest child actions to any depth,
 * carried between components as a Parcelable, and compared field by field. The JSON constructor
 * resolves the type from the key, fills in defaults, and picks the picture from either the JSON or
 * a caller-supplied default. The parcel constructor must read fields in the exact order
 * writeToParcel writes them. equals and hashCode cover all ten fields, so the detail screen can
 * tell whether an updated action really changed. Usage text and visible-children filtering are
 * derived on demand.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {

    public static final Creator<GameAction> CREATOR = new Creator<GameAction>() {
        public GameAction createFromParcel(Parcel in) {
            return new GameAction(in);
        }

        public GameAction[] newArray(int size) {
            return new GameAction[size];
        }
    };
    private String label;
    /**
     * The action description.
     */
    private String desc;
    private Integer value;
    private Integer maxUses;
    private String pictureUrl;
    /**
     * The type, used for actions
     */
    private String type;
    /**
     * The key of the action
     */
    private String key;
    private GameActionUserData user;
    /**
     * Starts as an empty list, so the no-arg constructor and the parcel constructor, which fills
     * this list in place, never leave it null.
     */
    private List<GameAction> children = new ArrayList<>();
    private Boolean visible;


    public GameAction() {
    }

    public GameAction(JSONObject object, String defaultPictureUrl) {
        label = object.optString("label");
        desc = object.optString("desc");
        visible = object.optBoolean("visible", true);
        // Null means the JSON had no such key, which is kept distinct from an explicit 0; optInt
        // still yields 0 when the key holds something that is not a number.
        value = object.has("value") ? object.optInt("value") : null;
        maxUses = object.has("max_uses") ? object.optInt("max_uses") : null;
        key = object.optString("key", "");

        try {
            // The key is upper-cased with the root locale before matching enum names, so
            // "app_open" becomes APP_OPEN. An unknown or empty key makes valueOf throw, and the
            // type falls back to CODE.
            GameActionType actionType = GameActionType.valueOf(key.toUpperCase(Locale.ROOT));
            type = actionType.toString();
        }
        catch (IllegalArgumentException e) {
            type = GameActionType.CODE.toString();
        }

        if (object.has("user")) {
            user = new GameActionUserData(object.optJSONObject("user"));
        }

        // The user field is set only when the JSON has a "user" key. Actions without user data get
        // the caller's default picture, and those with user data use their own "picture_url".
        if (user == null) {
            pictureUrl = defaultPictureUrl;
        }
        else {
            pictureUrl = object.optString("picture_url");
        }

        JSONArray array = object.optJSONArray("children");
        if (array != null) {
            children =  new ArrayList<>(array.length());
            // Array entries that are not JSON objects are skipped, and each child is parsed with
            // the same default picture URL.
            for (int i = 0; i < array.length(); i++) {
                JSONObject childObject = array.optJSONObject(i);
                if (childObject != null) {
                    children.add(new GameAction(childObject, defaultPictureUrl));
                }
            }
        }
    }

    private GameAction(Parcel in) {
        label = in.readString();
        desc = in.readString();
        pictureUrl = in.readString();
        type = in.readString();
        // writeValue/readValue are used for the boxed fields so that a null value or maxUses
        // survives the round trip.
        value = (Integer) in.readValue(Integer.class.getClassLoader());
        maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readParcelable(GameActionUserData.class.getClassLoader());
        // Appends into the already-created children list, in the order writeTypedList wrote them.
        in.readTypedList(children, GameAction.CREATOR);
        visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        key = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameAction)) return false;
        GameAction that = (GameAction) o;
        return Objects.equals(label, that.label) &&
                Objects.equals(desc, that.desc) &&
                Objects.equals(pictureUrl, that.pictureUrl) &&
                Objects.equals(value, that.value) &&
                Objects.equals(maxUses, that.maxUses) &&
                Objects.equals(type, that.type) &&
                Objects.equals(user, that.user) &&
                Objects.equals(children, that.children) &&
                Objects.equals(visible, that.visible) &&
                Objects.equals(key, that.key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, desc, pictureUrl, value, maxUses, type, user, children, visible, key);
    }

    public List<GameAction> getChildren() {
        return children;
    }

    /**
     * Returns the usage text: the user's count, followed by "/" and max_uses when max_uses is above 1.
     * <p></p>
     * Returns null if there is no user data or max_uses is 1.
     */
    @Nullable
    public String getUsageText() {
        // Worked cases for a user count of 3: maxUses 5 gives "3/5", maxUses null or 0 gives "3",
        // and maxUses 1 gives null.
        if (user != null && (maxUses == null || maxUses != 1)) {
            String countString = user.getCount().toString();

            if (maxUses != null && maxUses > 1) {
                countString += "/" + maxUses;
            }

            return countString;
        }
        else {
            return null;
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }


    public Integer getMaxUses() {
        return maxUses;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Integer getValue() {
        return value;
    }

    public GameActionUserData getUser() {
        return user;
    }

    public ArrayList<GameAction> getVisibleChildren() {
        if (this.children == null) {
            return null;
        }

        // Returns a new list holding only children whose visible flag is true, in their original
        // order; the stored children list is left as it is.
        ArrayList<GameAction> results = new ArrayList<>(this.children.size());

        for (GameAction child : children) {
            if (child.getVisible()) {
                results.add(child);
            }
        }

        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(desc);
        dest.writeString(pictureUrl);
        dest.writeString(type);
        dest.writeValue(this.value);
        dest.writeValue(this.maxUses);
        // A null user is written as an absent parcelable, so readParcelable on the other side
        // gives null back.
        dest.writeParcelable(user, 0);
        dest.writeTypedList(this.children);
        dest.writeValue(this.visible);
        dest.writeString(key);
    }

    public boolean hasUser() {
        return user != null;
    }

    public Boolean getVisible() {
        return visible;
    }
}
