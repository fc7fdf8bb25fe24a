/*
 * Maps each listed create-account field type to a new field view, and every view it builds shares
 * one context.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class GenericCreateAccountFieldViewFactory implements CreateAccountFieldViewFactory {

    public GenericCreateAccountFieldViewFactory(Context context) {
        this.context = context;
    }

    private final Context context;

    @Override
    public CreateAccountFieldView<?> create(CreateAccountField.Type type) {

        // Each call makes a fresh view; a type with no case here gets null, and a null type makes
        // the switch throw NullPointerException.
        switch (type) {
            case bool : return new BooleanCreateAccountFieldView(context);
            case number : return new NumberCreateAccountFieldView(context);
            case password : return new PasswordCreateAccountFieldView(context);
            case text : return new TextCreateAccountFieldView(context);
            case email : return new EmailCreateAccountFieldView(context);
        }
        return null;
    }
}
