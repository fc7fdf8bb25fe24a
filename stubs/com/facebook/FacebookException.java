// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): its error type.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
