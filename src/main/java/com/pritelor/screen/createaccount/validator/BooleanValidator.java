/*
 * Checks a boolean create-account field: a required field passes only when its value is true, and
 * the failure text is kept for getErrorMessage until the next validate call.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class BooleanValidator implements CreateAccountFieldValidator<Boolean> {

    private final CreateAccountField.Type type;
    private String errorMessage;

    public BooleanValidator(CreateAccountField.Type type) {
        this.type = type;
    }


    @Override
    public boolean validate(CreateAccountField<Boolean> field) {

        // Reset first so a message from an earlier failed call does not outlive a later pass; a
        // null field passes.
        errorMessage = null;

        boolean isValid = true;

        if (field != null) {
            Boolean value = field.getValue();

            if (field.isRequired() && (value == null || !value)) {

                isValid = false;
            }

            if (!isValid) {
                errorMessage = field.getEmptyErrorText();
            }
        }

        return isValid;
    }

    @Override
    public CreateAccountField.Type getType() {
        return type;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
