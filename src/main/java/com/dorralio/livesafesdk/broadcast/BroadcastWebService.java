/*
 * Wraps a Retrofit interface for the broadcast endpoints, built from ZensaRixRestAdapter. Both
 * calls subscribe on the io scheduler and deliver on the Android main thread, so callers may touch
 * views in their callbacks.
 */
package com.dorralio.livesafesdk.broadcast;

import android.content.Context;

import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class BroadcastWebService {
    private final BroadcastService broadcastService;

    BroadcastWebService(Context context) {
        // Each instance builds its own adapter and service proxy.
        broadcastService = new ZensaRixRestAdapter()
                .build(context).create(BroadcastService.class);
    }

    Observable<Broadcast> getBroadcast(int userId, int eventId) {
        return broadcastService.getBroadcast(userId, eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Broadcast> postCheckInResponse(int userId, int eventId, CheckInResponse response) {
        // The CheckInResponse is serialized as the POST body, and the server's reply is parsed as
        // a Broadcast.
        return broadcastService.putCheckInResponse(userId, eventId, response)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private interface BroadcastService {
        /**
         * userId and eventId fill the path segments; for example, user 7 and event 12 give
         * users/7/events/12/broadcast.
         */
        @GET("users/{userId}/events/{eventId}/broadcast")
        Observable<Broadcast> getBroadcast(@Path("userId") int userId, @Path("eventId") int eventId);

        @POST("users/{userId}/events/{eventId}/broadcast/checkin")
        Observable<Broadcast> putCheckInResponse(@Path("userId") int userId, @Path("eventId") int eventId, @Body CheckInResponse response);
    }
}
