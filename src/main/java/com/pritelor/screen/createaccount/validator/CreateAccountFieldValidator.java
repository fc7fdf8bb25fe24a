/*
 * Contract for per-type field checks: validate records a failure message that getErrorMessage then
 * returns.
 */
package com.pritelor.screen.createaccount.validator;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public interface CreateAccountFieldValidator<T> {

    boolean validate(CreateAccountField<T> field);

    CreateAccountField.Type getType();

    String getErrorMessage();
}
