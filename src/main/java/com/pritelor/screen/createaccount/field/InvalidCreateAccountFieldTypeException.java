package com.pritelor.screen.createaccount.field;

/**
 * Thrown when a field, view or validator of one type is joined with one of another type.
 */
public class InvalidCreateAccountFieldTypeException extends RuntimeException {

    public InvalidCreateAccountFieldTypeException(CreateAccountField.Type expected, CreateAccountField.Type actual) {
        super("Expected a " + expected + " field but got " + actual);
    }
}
