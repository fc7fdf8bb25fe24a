package com.selbero.azimov.registration;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller of the registration process
 */
public class RegistrationController {

    /**
     * The registration controller instance
     */
    private static RegistrationController instance;

    /**
     * The concurrent map of states
     */
    private Map<Event, RegistrationSession.STATE> registrationStates = new ConcurrentHashMap<>();

    /**
     * Private constructor of the singleton
     */
    private RegistrationController() {
    }

    /**
     * Controller instance
     *
     * @return The controller singleton
     */
    public synchronized static RegistrationController getInstance() {
        if (instance == null) {
            instance = new RegistrationController();
        }
        return instance;
    }

    /**
     * Clear controller data
     */
    public synchronized void reset() {
        synchronized (RegistrationController.class) {
            instance = null;
        }
    }

    /**
     * Get state attached to an event
     *
     * @param event The event item
     * @return The registration state
     */
    public RegistrationSession.STATE getState(Event event) {
        return registrationStates.get(event);
    }

    /**
     * Find an intersecting pending event
     *
     * @param myEvent The event to match against
     * @return The pending event overlapping it, or null if there is none
     */
    public Event findPendingMatch(Event myEvent) {
        for (Map.Entry<Event, RegistrationSession.STATE> entry : registrationStates.entrySet()) {
            if (RegistrationSession.STATE.PENDING.equals(entry.getValue())) {
                Event event = entry.getKey();
                if (event.overlaps(myEvent)) {
                    return event;
                }
            }
        }
        return null;
    }
}
