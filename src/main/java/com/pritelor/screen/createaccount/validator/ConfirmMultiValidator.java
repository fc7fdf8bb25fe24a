/*
 * Compares two create-account fields that must hold the same value, such as an entry and its
 * confirmation, and builds a mismatch message from both hint texts.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.field.CreateAccountField;

public class ConfirmMultiValidator implements CreateAccountFieldMultiValidator {

    private final CreateAccountField first;
    private final CreateAccountField second;
    private String errorMessage;

    public ConfirmMultiValidator(CreateAccountField first, CreateAccountField second) {
        this.first = first;
        this.second = second;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean validate() {
        // Passes only when second exists, both share a type, and the values are equal or both
        // null; a null first value with a non-null second fails.
        boolean isValid =
            second != null &&
                first.getType() == second.getType() &&
                ((second.getValue() == null && first.getValue() == null) ||
                    (first.getValue() != null && first.getValue().equals(second.getValue())));

        if(!isValid) {
            errorMessage = SEMANTICS.confirmFieldsMismatchMessage(first.getHintText(), (second == null ? "" : second.getHintText() ));
        } else {
            errorMessage = null;
        }

        return isValid;
    }
}
