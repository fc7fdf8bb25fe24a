/*
 * Maps each field type to a new validator instance carrying that type; types without a case get
 * null, so callers must handle a missing validator.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class GenericCreateAccountFieldValidatorFactory implements CreateAccountFieldValidatorFactory {

    @Override
    public CreateAccountFieldValidator<?> create(CreateAccountField.Type type) {
        CreateAccountFieldValidator<?> v = null;

        // A null type makes the enum switch throw NullPointerException before any case runs.
        switch (type) {
            case text:
                v = new StringValidator(type);
                break;
            case number:
                v = new IntegerValidator(type);
                break;
            case bool:
                v = new BooleanValidator(type);
                break;
            case password:
                // The password type gets a validator that also checks the confirmation value.
                v = new PasswordConfirmPasswordValidator(type);
                break;
            case email:
                v = new EmailValidator(type);
                break;
            default:
                //No validator for this type
                break;
        }

        return v;
    }
}
