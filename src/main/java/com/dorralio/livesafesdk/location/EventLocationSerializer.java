package com.dorralio.livesafesdk.location;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EventLocationSerializer implements JsonSerializer<LocationWebService.EventLocation> {

    public EventLocationSerializer() {

    }

    /**
     * Flattens the wrapped Location into plain fields next to the event IDs;
     * eventLocation.location must be non-null because its getters are called directly.
     */
    @Override
    public JsonElement serialize(LocationWebService.EventLocation eventLocation, Type type, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();

        Location location = eventLocation.location;
        jsonObject.a("latitude", Double.valueOf(location.getLatitude()));
        jsonObject.a("longitude",Double.valueOf(location.getLongitude()));
        jsonObject.a("altitude", Double.valueOf(location.getAltitude()));
        jsonObject.a("horizontalAccuracy",Float.valueOf(location.getAccuracy()));
        jsonObject.a("eventIds", context.a(eventLocation.trackedEvents));
        // Location time is in milliseconds and the server expects whole seconds; integer division
        // drops the remainder, so 1999 ms is sent as 1.
        jsonObject.a("timestamp",location.getTime() / 1000);

        return jsonObject;
    }
}
