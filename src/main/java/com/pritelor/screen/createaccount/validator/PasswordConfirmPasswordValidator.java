/*
 * Validates a password field whose value pairs a password with its confirmation, checking
 * presence, minimum length, confirmation presence and equality in that order.
 */
package com.pritelor.screen.createaccount.validator;

import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountField.Type;

public class PasswordConfirmPasswordValidator implements CreateAccountFieldValidator<PasswordConfirmPassword> {

    private final Type type;
    private String errorMessage;

    public PasswordConfirmPasswordValidator(Type type) {
        this.type = type;
    }

    @Override
    public boolean validate(CreateAccountField<PasswordConfirmPassword> field) {
        errorMessage = null;

        if(field != null) {
            PasswordConfirmPassword value = field.getValue();
            // All checks sit under isRequired, so an optional field passes whatever it holds, even
            // a mismatched pair.
            if (field.isRequired()) {
                if( value == null || TextUtils.isEmpty(value.getPassword())) {
                    errorMessage = field.getEmptyErrorText();
                    return false;
                }

                // Only the password's length is measured; the confirmation needs no length check
                // because it must equal the password further down.
                if(value.getPassword().length() < field.getMinLength()) {
                    errorMessage = SEMANTICS.passwordShortMessage(field.getMinLength());
                    return false;
                }

                // A missing confirmation reuses the field's empty-text message rather than the
                // mismatch message.
                if(TextUtils.isEmpty(value.getConfirmPassword())) {
                    errorMessage = field.getEmptyErrorText();
                    return false;
                }

                // Exact, case-sensitive comparison via String.equals; the password is known to be
                // non-empty here.
                if(!value.getPassword().equals(value.getConfirmPassword())) {
                    errorMessage = SEMANTICS.createAccountPasswordsMismatchMessage();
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
        return  errorMessage;
    }
}
