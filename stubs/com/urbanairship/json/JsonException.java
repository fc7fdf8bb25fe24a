// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): its JSON error type.
package com.urbanairship.json;

public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }
}
