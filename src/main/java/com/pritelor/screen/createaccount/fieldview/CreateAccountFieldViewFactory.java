/*
 * Builds the field view that matches a given create-account field type.
 */
package com.pritelor.screen.createaccount.fieldview;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public interface CreateAccountFieldViewFactory {

    CreateAccountFieldView create(CreateAccountField.Type type);

}
