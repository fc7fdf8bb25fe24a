/*
 * Analytics login event named eb_login.v1 with no properties; each getProperties call returns a
 * new empty map.
 */
package com.selbero.azimov.services;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Login Event
 */
@Deprecated
public class EbLoginTrackEvent implements TrackEvent {
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new HashMap<>();
        return properties;
    }

    @Override
    public String getName() {
        return "eb_login.v1";
    }
}
