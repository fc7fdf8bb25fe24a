package com.selbero.azimov.exceptions;

/**
 * Thrown when a Facebook call needs a logged-in Facebook session and there is none.
 */
public class FacebookLoginRequiredException extends Exception {

    public FacebookLoginRequiredException(String message) {
        super(message);
    }
}
