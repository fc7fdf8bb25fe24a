/*
 * Validates a number field by presence and by the character count of its value against the field's
 * minimum length.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class IntegerValidator implements CreateAccountFieldValidator<Integer> {

    private final Type type;
    private String errorMessage;

    public IntegerValidator(Type type) {
        this.type = type;
    }

    @Override
    public boolean validate(CreateAccountField<Integer> field) {
        errorMessage = null;
        if (field != null) {
            Integer value = field.getValue();

            if (field.isRequired() && value == null) {
                errorMessage = field.getEmptyErrorText();
                return false;
            }

            // Length is the count of characters in value.toString(), so a minus sign counts: with
            // minimum 3, 42 gives "42" of length 2 and fails, while -42 passes; an optional null
            // value skips the check.
            if( (field.isRequired() || value != null )) {
                if((value != null ? value.toString() : "").length() < field.getMinLength()) {
                    errorMessage = SEMANTICS.numberShortMessage(field.getMinLength());
                    return false;
                }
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
