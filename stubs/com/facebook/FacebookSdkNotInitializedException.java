// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): thrown when the SDK is not set up.
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {
    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
