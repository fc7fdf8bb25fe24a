/*
 * Sends location data to the backend through a Retrofit interface built by ZensaRixRestAdapter.
 * The two update overloads PUT a single position for the current SDK user and map the server's
 * timestamp, in seconds, to a Date. updateEventLocation reads the tracked event map from prefs,
 * pairs each Location with the map's keys, and PUTs them all as one batch. The user id is read
 * from ZensaRixSDK at call time, and results are delivered on the Android main thread.
 */
package com.dorralio.livesafesdk.location;

import android.content.Context;
import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.emergency.TrackedEvents;
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.utils.Convert;
import com.dorralio.livesafesdk.utils.Prefs;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class LocationWebService {

    private final LocationService locationService;
    /**
     * Kept for reading prefs in updateEventLocation.
     */
    private Context context;

    public LocationWebService(Context context) {
        this.context = context;
        ZensaRixRestAdapter restAdapter = new ZensaRixRestAdapter();
        this.locationService = restAdapter.build(context).create(LocationService.class);
    }

    public Observable<Date> update(Location location) {
        Validate.notNull(location, "location");

        // Converts the Location with Convert.toLatLng, so both overloads send the same body type.
        return this.locationService.updateLocation(ZensaRixSDK.getInstance().getUser().getId(), Convert.toLatLng(location)) //retrofit call
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<LocationTimeStamp, Date>() {
                    @Override
                    public Date call(LocationTimeStamp locationTimeStamp) {
                        return locationTimeStamp.getTimeStamp();
                    }
                });
    }

    public Observable<Date> update(LatLng latLng) {
        Validate.notNull(latLng, "latLng");

        return this.locationService.updateLocation(ZensaRixSDK.getInstance().getUser().getId(), latLng) //retrofit call
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<LocationTimeStamp, Date>() {
                    @Override
                    public Date call(LocationTimeStamp locationTimeStamp) {
                        return locationTimeStamp.getTimeStamp();
                    }
                });
    }

    public Observable<Void> updateEventLocation(List<Location> locations) {
        // The event map is read once, when this method is called rather than at subscribe time,
        // and every location in the batch shares it.
        final TrackedEvents trackedEvents = TrackedEvents.fromPrefString(Prefs.with(context)
                .read(ZensaRixSDK.PK_EVENT_IDS));

        // toList gathers every mapped item into one list, so each subscription makes one PUT after
        // the source ends. An empty locations list still produces one PUT, with an empty list.
        return Observable.from(locations)
                .map(new Func1<Location, EventLocation>() {
                    @Override
                    public EventLocation call(Location location) {
                        return new EventLocation(trackedEvents, location);
                    }
                }).toList().map(new Func1<List<EventLocation>, PostEventLocations>() {
                    @Override
                    public PostEventLocations call(List<EventLocation> eventLocations) {
                        return new PostEventLocations(eventLocations);
                    }
                }).flatMap(new Func1<PostEventLocations, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(PostEventLocations eventLocations) {
                        // flatMap turns the single batch into the Retrofit call, whose Void result
                        // becomes this method's output.
                        return locationService.updateEventLocations(ZensaRixSDK.getInstance().getUser().getId(),
                                eventLocations);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    interface LocationService {
        @PUT("users/{userId}/location")
        Observable<LocationTimeStamp> updateLocation(@Path("userId") int userId, @Body LatLng location);

        @PUT("users/{userId}/events/location")
        Observable<Void> updateEventLocations(@Path("userId") int userId, @Body PostEventLocations eventLocations);
    }

    /**
     * Response body of the single-position PUT, with timestamp in seconds.
     */
    private class LocationTimeStamp {
        Long timestamp;

        Date getTimeStamp() {
            // Converts seconds to milliseconds: 1700 becomes a Date at 1,700,000 ms.
            return new Date(timestamp * 1000);
        }
    }

    private class PostEventLocations {
        /**
         * Becomes the locations array of the batch request body.
         */
        List<EventLocation> locations;

        PostEventLocations(List<EventLocation> locations) {
            this.locations = locations;
        }
    }

    /**
     * One batch entry, holding the tracked event keys and the raw Location.
     * EventLocationSerializer turns it into flat JSON fields.
     */
    public class EventLocation {
        @SerializedName("eventIds")
        List<Integer> trackedEvents;
        Location location;

        EventLocation(TrackedEvents trackedEvents, Location location) {
            // Copies only the map's keys, in the map's iteration order, so later changes to the
            // map do not alter this list.
            this.trackedEvents = new ArrayList<>(trackedEvents.keySet());
            this.location = location;
        }
    }
}
