/*
 * Sends the token through a new UserWebService and subscribes so that the update request runs. The
 * caller gets no result back.
 */
package com.dorralio.livesafesdk.push;

import android.content.Context;

import com.dorralio.livesafesdk.login.UserWebService;

import rx.functions.Action1;

/**
 * Hands the device's push token to the SDK server for the current user.
 */
public final class PushRegistrationHelper {

    public static void sendRegistrationToServer(String token, Context context) {
        new UserWebService(context).updateDeviceToken(token)
                .subscribe(new Action1<Void>() {
                    // Success carries no value and needs no handling.
                    @Override
                    public void call(Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed update is only printed; nothing here retries it.
                        throwable.printStackTrace();
                    }
                });
    }
}
