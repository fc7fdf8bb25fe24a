/*
 * Turns an EventLocation into the JSON object used by the event-location upload. It flattens the
 * Android Location into coordinate, accuracy and time fields, placed next to the list of event
 * ids.
 */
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

    @Override
    public JsonElement serialize(LocationWebService.EventLocation eventLocation, Type type, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();

        Location location = eventLocation.location;
        jsonObject.addProperty("latitude", location.getLatitude());
        jsonObject.addProperty("longitude",location.getLongitude());
        jsonObject.addProperty("altitude", location.getAltitude());
        jsonObject.addProperty("horizontalAccuracy",location.getAccuracy());
        // Delegated to the context, so the id list is written as a JSON array by whatever Gson
        // instance is running.
        jsonObject.add("eventIds", context.serialize(eventLocation.trackedEvents));
        // Location time is in milliseconds, and integer division gives whole seconds, so 1500 ms
        // becomes 1.
        jsonObject.addProperty("timestamp",location.getTime() / 1000);

        return jsonObject;
    }
}
