package com.dorralio.livesafesdk.tip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds information about a type of tip.
 *
 * This is used as a value in a {@link com.dorralio.livesafesdk.tip.Tip} object.
 * <p>
 * You can query and instantiate these objects via the
 * {@link com.dorralio.livesafesdk.base.TipTypeTable} singleton.
 * </p>
 */
public final class TipType implements Parcelable {

    /**
     * Builtin TipType values
     */
    public static final transient int EVENT_TYPE_SAFE_WALK          = 1002;
    /**
     * Values shared with the server's event type ids; tips of these types are matched by value.
     */
    public static final transient int EVENT_TYPE_BROADCAST_CHECK_IN = 1004;
    public static final transient int EVENT_TYPE_BROADCAST_CHECK_IN_DRILL = 1005;
    public static final transient int EVENT_TYPE_BROADCAST_MESSAGE  = 20;
    public static final transient int EVENT_TYPE_MESSAGE_POLICE     = 19;
    public static final transient int EVENT_TYPE_CALL_POLICE        = 14;
    /**
     * CALL_POLICE and CALL_SECURITY both equal 14, so a tip of value 14 matches both constants.
     */
    public static final transient int EVENT_TYPE_CALL_SECURITY      = 14;
    public static final transient int EVENT_TYPE_911_CALL           = 13;

    @SerializedName("eventTypeId")
    private int value;

    @SerializedName("displayName")
    private String name;

    @SerializedName("imageName")
    private String icon;

    @SerializedName("mapImageName")
    private String mapIcon;

    private String hintText;
    private String chatText;
    private boolean isAnonymousDisabled;

    // Whether or not it's visible
    private boolean visible = true;

    /**
     * Builds a new TipType object with the given parameters
     *
     * @param value    the value of the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param name     the name of the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param icon     the icon for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param mapIcon  the map image for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param hintText the hint text for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param chatText the chat to use when creating a tip with the {@link com.dorralio.livesafesdk.tip.TipType}
     */
    public TipType(int value, String name, String icon, String mapIcon, String hintText, String chatText) {
        // Defaults: anonymous reporting is allowed and the type is visible.
        this(value, name, icon, mapIcon, hintText, chatText, false, true);
    }

    /**
     * Builds a new TipType object with the given parameters
     *
     * @param value               the value of the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param name                the name of the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param icon                the icon for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param mapIcon             the map image for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param hintText            the hint text for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param chatText            the chat to use when creating a tip with the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param isAnonymousDisabled anonymous reporting disabled for the {@link com.dorralio.livesafesdk.tip.TipType}
     * @param visible             visibility of the {@link com.dorralio.livesafesdk.tip.TipType}
     */
    public TipType(int value, String name, String icon, String mapIcon, String hintText, String chatText, boolean isAnonymousDisabled, boolean visible) {
        this.value = value;
        this.name = name;
        this.icon = icon;
        this.mapIcon = mapIcon;
        this.hintText = hintText;
        this.chatText = chatText;
        this.isAnonymousDisabled = isAnonymousDisabled;
        this.visible = visible;
    }

    /**
     * Returns the chat text for this {@link TipType}.
     *
     * @return the chat text for this {@link TipType}
     */
    public String getChatText() {
        return chatText;
    }

    /**
     * Returns the hint text for displaying to the user
     * in an EditText.
     *
     * @return the hint text for displaying to the user
     *          in an EditText
     */
    public String getHintText() {
        return hintText;
    }

    /**
     * Returns the name of the icon used to distinguish
     * the {@link TipType}
     *
     * @return the name of the icon used to distinguish
     *          the {@link TipType}
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Returns the name of the icon used to distinguish the {@link TipType}
     * on the map.
     *
     * @return the name of the icon used to distinguish the {@link TipType}
     *         on the map.
     */
    public String getMapIcon() {
        return mapIcon;
    }

    /**
     * Returns the {@link TipType} name
     *
     * @return the {@link TipType} name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the {@link TipType} value
     *
     * @return the {@link TipType} value
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns whether anonymous reporting is disabled
     * for this {@link TipType}.
     *
     * @return whether anonymous reporting is disabled
     *         for this {@link TipType}.
     */
    public boolean isAnonymousDisabled() {
        return isAnonymousDisabled;
    }

    /**
     * Returns whether this {@link TipType} is visible
     * to the user.
     *
     * @return whether this {@link TipType} is visible
     *         to the user.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setAnonymousDisabled(boolean isAnonymousDisabled) {
        this.isAnonymousDisabled = isAnonymousDisabled;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in TipType(Parcel) exactly. A new field must
        // go at the same position in both, or every later field is read shifted.
        dest.writeInt(this.value);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.mapIcon);
        dest.writeString(this.hintText);
        dest.writeString(this.chatText);
        // Booleans are written as 1 or 0. The reader treats only 1 as true.
        dest.writeInt(this.isAnonymousDisabled ? 1 : 0);
        dest.writeInt(this.visible ? 1 : 0);
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected TipType(Parcel in) {
        this.value = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.mapIcon = in.readString();
        this.hintText = in.readString();
        this.chatText = in.readString();
        this.isAnonymousDisabled = in.readInt() == 1;
        this.visible = in.readInt() == 1;
    }

    public static final Parcelable.Creator<TipType> CREATOR = new Parcelable.Creator<TipType>() {
        @Override
        public TipType createFromParcel(Parcel source) {
            return new TipType(source);
        }

        @Override
        public TipType[] newArray(int size) {
            return new TipType[size];
        }
    };
}
