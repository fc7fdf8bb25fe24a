package com.pritelor.multievent.view;

/**
 * An error whose message is shown to the user.
 */
public class MEGUserException extends Exception {

    public MEGUserException(String message) {
        super(message);
    }
}
