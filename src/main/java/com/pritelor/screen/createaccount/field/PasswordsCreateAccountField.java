/*
 * Holds a create-account field whose value pairs a password with its confirmation, along with the
 * shared settings the factory copies from JSON, and carries both across Android parcels.
 * writeToParcel writes the settings and then the two strings. The Parcel constructor reads them
 * back in the same order, so the two methods must change together.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.screen.createaccount.PasswordConfirmPassword;

/**
 * Create account field holding a password and its confirmation.
 */
public class PasswordsCreateAccountField implements CreateAccountField<PasswordConfirmPassword> {

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the protected
     * constructor, and uses it to allocate typed arrays.
     */
    public static final Parcelable.Creator<PasswordsCreateAccountField> CREATOR = new Parcelable.Creator<PasswordsCreateAccountField>() {
        @Override
        public PasswordsCreateAccountField createFromParcel(Parcel in) {
            return new PasswordsCreateAccountField(in);
        }

        @Override
        public PasswordsCreateAccountField[] newArray(int size) {
            return new PasswordsCreateAccountField[size];
        }
    };
    /**
     * Defaults to false until setRequired runs, and is protected while the other settings are
     * private.
     */
    protected boolean required = false;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private Type type;
    private PasswordConfirmPassword value;

    /**
     * Fixes only the type; every other setting stays null or zero until its setter is called.
     */
    public PasswordsCreateAccountField(Type type) {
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
        // A null confirm key is written as "", so getConfirmKey returns an empty string after a
        // round trip.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        // Both strings start empty so that a missing value still writes two entries and keeps the
        // reading side aligned: with value null the parcel gets "" and "".
        String first = "";
        String confirm = "";
        if(value != null) {
            first = value.getPassword();
            confirm = value.getConfirmPassword();
        }
        dest.writeString(first);
        dest.writeString(confirm);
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
    public PasswordConfirmPassword getValue() {
        return value;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, the password before its
     * confirmation.
     */
    protected PasswordsCreateAccountField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (Type) in.readValue(Type.class.getClassLoader());
        // Always builds a new pair, so a field written with no value comes back holding a pair of
        // two empty strings instead of null.
        value = new PasswordConfirmPassword(in.readString(), in.readString());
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
    public void setValue(PasswordConfirmPassword value) {
        this.value = value;
    }
}
