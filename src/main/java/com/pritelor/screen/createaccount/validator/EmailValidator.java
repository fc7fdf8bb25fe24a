/*
 * Validates an email field in three ordered steps: required emptiness, then minimum length, then
 * Android's email address pattern; the first failing step sets the message and stops.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;
import android.util.Patterns;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class EmailValidator implements CreateAccountFieldValidator<String> {

    private final Type type;
    private String errorMessage;

    public EmailValidator(Type type) {
        this.type = type;
    }

    @Override
    public boolean validate(CreateAccountField<String> field) {

        errorMessage = null;

        if(field != null) {
            String value = field.getValue();

            // TextUtils.isEmpty treats null and "" alike, so a required field holding either fails
            // here with the field's own empty text.
            if(field.isRequired() && TextUtils.isEmpty(value)) {
                errorMessage = field.getEmptyErrorText();
                return false;
            }

            // Length is checked for required fields and for optional ones that hold text; an
            // optional empty value skips this and the pattern check, so it passes.
            if ((field.isRequired() || !TextUtils.isEmpty(value)) && value != null &&
                value.length() < field.getMinLength()) {
                errorMessage = SEMANTICS.emailShortMessage(field.getMinLength());
                return false;
            }

            if (!TextUtils.isEmpty(value) &&
                    !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                errorMessage = SEMANTICS.createAccountEmailInvalidFormatMessage();
                return false;
            }
        }

        return true;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
