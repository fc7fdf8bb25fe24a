/*
 * Gives a one-time connectivity reading as an RxJava BehaviorSubject. check builds a new instance,
 * and its constructor asks the ConnectivityManager for the active network and pushes a single true
 * or false into the subject. The value is never updated afterwards, and the subject replays that
 * snapshot to every subscriber.
 */
package com.dorralio.livesafesdk.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public final class ConnectionObservable {
    private final BehaviorSubject<Boolean> behaviorSubject;
    private Context context;

    private ConnectionObservable(final Context context) {
        this.context = context;
        behaviorSubject = BehaviorSubject.create();
        behaviorSubject.subscribeOn(Schedulers.io());
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is nothing to ask, so the reading is false.
        if(connectivityManager == null) {
            behaviorSubject.onNext(false);
        } else {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            behaviorSubject.onNext(connected);
        }

    }

    public static BehaviorSubject<Boolean> check(final Context context) {
        final ConnectionObservable connectionObservable = new ConnectionObservable(context);
        return connectionObservable.behaviorSubject;
    }
}
