/*
 * Holds one create-account field whose value is an Integer, along with the shared settings that
 * the factory fills in from JSON, and carries the field through Android parcels. writeToParcel
 * writes nine entries that the Parcel constructor reads back in the same order, so adding a
 * setting means changing both. The settings are set through setters after construction, and the
 * value through setValue.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create account field holding an integer value.
 */
public class IntegerCreateAccountField implements CreateAccountField<Integer> {

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the protected
     * constructor, and uses it to allocate typed arrays.
     */
    public static final Parcelable.Creator<IntegerCreateAccountField> CREATOR = new Parcelable.Creator<IntegerCreateAccountField>() {
        @Override
        public IntegerCreateAccountField createFromParcel(Parcel in) {
            return new IntegerCreateAccountField(in);
        }

        @Override
        public IntegerCreateAccountField[] newArray(int size) {
            return new IntegerCreateAccountField[size];
        }
    };
    /**
     * Stays false unless setRequired is called, and is protected, unlike the private settings
     * below.
     */
    protected boolean required = false;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private Type type;
    private Integer value;

    /**
     * Only the type is set here; the other settings stay null or zero until their setters run.
     */
    public IntegerCreateAccountField(Type type) {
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
        // A null confirm key goes out as an empty string, so it reads back as "" rather than null.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        Integer intObj = value;
        // A null Integer is written as 0, so after a round trip a field with no value holds 0
        // rather than null; non-null values are unboxed here.
        dest.writeInt(intObj == null ? 0 : intObj);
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
    public Integer getValue() {
        return value;
    }

    protected IntegerCreateAccountField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (Type) in.readValue(Type.class.getClassLoader());
        // readInt autoboxes, so value is never null after this constructor.
        value = in.readInt();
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
    public void setValue(Integer value) {
        this.value = value;
    }
}
