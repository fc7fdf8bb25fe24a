/*
 * Builds the validator that matches a given create-account field type.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public interface CreateAccountFieldValidatorFactory {
    CreateAccountFieldValidator create(CreateAccountField.Type type);
}
