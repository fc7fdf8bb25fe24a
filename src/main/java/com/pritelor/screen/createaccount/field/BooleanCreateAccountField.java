/*
 * Holds one create-account field whose value is a Boolean, together with the display and
 * validation settings that the factory copies from JSON, and lets the field cross Android parcels.
 * writeToParcel and the Parcel constructor write and read the same nine entries in the same order,
 * so the two must change together. The settings come in through their setters, and the value is
 * set separately through setValue.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create account field holding a boolean value.
 */
public class BooleanCreateAccountField implements CreateAccountField<Boolean> {

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<BooleanCreateAccountField> CREATOR = new Parcelable.Creator<BooleanCreateAccountField>() {
        @Override
        public BooleanCreateAccountField createFromParcel(Parcel in) {
            return new BooleanCreateAccountField(in);
        }

        @Override
        public BooleanCreateAccountField[] newArray(int size) {
            return new BooleanCreateAccountField[size];
        }
    };
    /**
     * Starts as false until setRequired is called, and is protected rather than private, unlike
     * the other settings.
     */
    protected boolean required = false;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private Type type;
    private Boolean value;

    /**
     * Only the type is fixed here; every other setting stays null or zero until its setter runs.
     */
    public BooleanCreateAccountField(Type type) {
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
        // A null confirm key is written as an empty string, so after a round trip getConfirmKey
        // returns "" rather than null.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        Boolean boolObj = value;
        // Packs the nullable Boolean into one byte: null and false both become 0 and true becomes
        // 1, so a field with no value reads back as false.
        dest.writeByte((byte) (boolObj == null || !boolObj ? 0 : 1));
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
    public Boolean getValue() {
        return value;
    }

    protected BooleanCreateAccountField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (Type) in.readValue(Type.class.getClassLoader());
        // Any nonzero byte reads as true, and value is never null after this constructor.
        value = in.readByte() != 0;
    }

    @Override
    public void setConfirmHintText(String confirmHintText) {
        this.confirmHintText = confirmHintText;
    }

    @Override
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    @Override
    public void setValue(Boolean value) {
        this.value = value;
    }
}
