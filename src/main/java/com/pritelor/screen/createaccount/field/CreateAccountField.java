/*
 * Declares what every create-account field offers: its settings, a value of type T, and Parcelable
 * support.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcelable;

public interface CreateAccountField<T> extends Parcelable {
    /**
     * The constants are lower case because the factory lower-cases the JSON type string before
     * matching it with valueOf.
     */
    enum Type {text, number, bool, password, email}

    void setMinLength(int minLength);

    void setConfirmHintText(String confirmHintText);

    void setRequired(boolean required);

    boolean isRequired();

    String getConfirmKey();

    void setEmptyErrorText(String emptyErrorText);

    void setConfirmKey(String confirmKey);

    String getConfirmHintText();

    String getEmptyErrorText();

    int getMinLength();

    String getHintText();

    String getKey();

    Type getType();

    T getValue();

    void setHintText(String hintText);

    void setKey(String key);

    void setValue(T value);
}
