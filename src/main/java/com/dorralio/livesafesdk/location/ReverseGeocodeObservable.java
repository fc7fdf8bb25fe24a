/*
 * Runs a one-result reverse geocode as an RxJava stream. create wraps the lookup so it runs on the
 * io scheduler when subscribed and delivers on the main thread. The subscriber gets the first
 * Address for the point and then completion, or an error when the lookup throws or finds nothing.
 */
package com.dorralio.livesafesdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dorralio.livesafesdk.utils.Validate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ReverseGeocodeObservable implements Observable.OnSubscribe<Address> {

    /**
     * A weak reference, so this object does not keep the Context alive between creation and
     * subscription.
     */
    private WeakReference<Context> contextWeakReference;
    private LatLng latLng;

    private ReverseGeocodeObservable(Context context, LatLng latLng) {
        Validate.notNull(context, "context");
        Validate.notNull(latLng, "latLng");

        // Storing the application context rather than the caller's context means no Activity is
        // held.
        contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.latLng = latLng;
    }

    public static Observable<Address> create(Context context, LatLng latLng) {
        return Observable.create(new ReverseGeocodeObservable(context, latLng))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void call(Subscriber<? super Address> subscriber) {
        List<Address> addresses = null;
        try {
            Geocoder coder = new Geocoder(contextWeakReference.get(), Locale.getDefault());
            // maxResults is 1, so at most one Address comes back.
            addresses = coder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (Exception e) {
            // Any exception from Geocoder ends the stream with that exception and skips the
            // address check.
            subscriber.onError(e);
            return;
        }

        if (addresses != null && addresses.size() > 0) {
            subscriber.onNext(addresses.get(0));
            subscriber.onCompleted();
        } else {
            // A null or empty result is reported as an error, not as an empty completion.
            subscriber.onError(new Exception("could not find an address"));
        }
    }
}
