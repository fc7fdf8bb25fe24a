/*
 * Holds one create-account field whose value is a String, used for both the text and the email
 * types, with the shared settings the factory copies from JSON. It passes the field through
 * Android parcels. writeToParcel and the Parcel constructor handle the same nine entries in the
 * same order, so both must change together when a setting is added.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create account field holding a string value.
 */
public class StringCreateAccountField implements CreateAccountField<String> {

    /**
     * Android rebuilds instances from a Parcel with this creator, through the protected
     * constructor, and uses it to allocate typed arrays.
     */
    public static final Parcelable.Creator<StringCreateAccountField> CREATOR = new Parcelable.Creator<StringCreateAccountField>() {
        @Override
        public StringCreateAccountField createFromParcel(Parcel in) {
            return new StringCreateAccountField(in);
        }

        @Override
        public StringCreateAccountField[] newArray(int size) {
            return new StringCreateAccountField[size];
        }
    };
    /**
     * False until setRequired is called, and protected rather than private like the other
     * settings.
     */
    protected boolean required = false;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private Type type;
    private String value;

    /**
     * The type decides whether this is a text or an email field; the other settings stay null or
     * zero until set.
     */
    public StringCreateAccountField(Type type) {
        this.type = type;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public String getConfirmKey() {
        return confirmKey;
    }

    @Override
    public void setConfirmKey(String confirmKey) {
        this.confirmKey = confirmKey;
    }

    @Override
    public String getConfirmHintText() {
        return confirmHintText;
    }

    @Override
    public String getEmptyErrorText() {
        return emptyErrorText;
    }

    @Override
    public int getMinLength() {
        return minLength;
    }

    @Override
    public String getHintText() {
        return hintText;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is written as "", so after a round trip it reads back as an empty
        // string.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        String stringObj = value;
        // A null value is written as an empty string, so a field with no value reads back as ""
        // rather than null.
        dest.writeString(stringObj == null ? "" : stringObj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setEmptyErrorText(String emptyErrorText) {
        this.emptyErrorText = emptyErrorText;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    protected StringCreateAccountField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (Type) in.readValue(Type.class.getClassLoader());
        // For parcels written by this class this is never null, because writeToParcel replaces
        // null with "".
        value = in.readString();
    }

    @Override
    public void setConfirmHintText(String confirmHintText) {
        this.confirmHintText = confirmHintText;
    }

    @Override
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
}
