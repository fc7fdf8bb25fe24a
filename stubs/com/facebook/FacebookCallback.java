// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
