package com.ralrelix.android;

import java.util.Map;

/**
 * Stand-in for the beacon/geofence SDK (com.ralrelix, "Gimbal"), a device SDK that no registry serves: a place and its attributes.
 */
public class Place {

    /** The place's key/value attributes. */
    public static class Attributes {
        private final Map<String, String> values;

        public Attributes(Map<String, String> values) {
            this.values = values;
        }

        public String getValue(String key) {
            return values.get(key);
        }
    }

    private final String name;
    private final Attributes attributes;

    public Place(String name, Attributes attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "Place{" + name + "}";
    }
}
