/*
 * Validates a text field for presence when required and for a minimum length whenever it holds
 * text; it has no format check.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class StringValidator implements CreateAccountFieldValidator<String> {

    private final Type type;
    private String errorMessage;

    public StringValidator(Type type) {
        this.type = type;
    }


    @Override
    public boolean validate(CreateAccountField<String> field) {

        // Cleared on each call, so getErrorMessage reflects only the latest validation; a null
        // field passes.
        errorMessage = null;

        if (field != null) {
            String value = field.getValue();

            if (field.isRequired() && TextUtils.isEmpty(value)) {
                errorMessage = field.getEmptyErrorText();
                return false;
            }

            // With minimum 3, an optional "ab" fails here, an optional empty value passes, and a
            // required value reaching this point is already non-empty.
            if ((field.isRequired() || !TextUtils.isEmpty(value)) && value != null &&
                value.length() < field.getMinLength()) {
                errorMessage = SEMANTICS.textShortMessage(field.getMinLength());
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
