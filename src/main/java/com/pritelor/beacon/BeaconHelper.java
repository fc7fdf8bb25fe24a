/*
 * Keeps beacon trigger history and the set of venues currently in range. saveRangeTime records a
 * trigger in memory and also as a "serial___millis" string in a preference string set.
 * loadRangeTimes rebuilds the in-memory map from that set, keeping the newest time per serial, and
 * isTriggerAllowed reads the map to throttle repeat triggers. Venue membership changes when
 * onActionChanged receives an in-range action whose Nav has a venue, and each change posts
 * OnInRangeBeaconActionsChanged on the bus. The preference key includes the suffix passed to
 * loadRangeTimes, so that call decides which stored set later saves write to.
 */
package com.pritelor.beacon;

import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.OnInRangeBeaconActionsChanged;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconHelper {

    private PrefsGlobal prefs;

    /**
     * Appended to the preference key by getSerializationKey; only loadRangeTimes sets it.
     */
    private String prefsSuffix;

    /**
     * Maps each serial to the wall-clock millis of its latest trigger; isTriggerAllowed reads it,
     * and getLastTriggerTimes returns this same map rather than a copy.
     */
    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();

    /**
     * Synchronized set; code that iterates it must hold its lock, as getInRangeVenues does.
     */
    private final Set<Venue> inRangeVenues = Collections.synchronizedSet(new HashSet<Venue>());

    public BeaconHelper(PrefsGlobal prefs) {
        this.prefs = prefs;
    }

    private void updateInRangeVenues(BeaconAction beaconAction) {
        Nav nav = beaconAction.getNav();
        if (nav != null) {
            Venue venue = nav.getVenue();
            if (venue != null) {
                // Trigger types not listed here leave the set unchanged, but the bus event below
                // is still posted.
                switch (beaconAction.getTriggerType()) {
                    case ARRIVAL:
                    case DWELL: {
                        inRangeVenues.add(venue);
                        break;
                    }
                    case DEPARTURE: {
                        inRangeVenues.remove(venue);
                        break;
                    }
                }

                BusProvider.post(new OnInRangeBeaconActionsChanged());
            }
        }
    }

    public void clearInRangeVenues() {
        inRangeVenues.clear();
    }

    /**
     * Synchronized so two concurrent saves cannot both read the same stored set and each write
     * back a copy that lacks the other's entry.
     */
    public synchronized void saveRangeTime(BeaconAction beaconAction) {
        RangeTime newRangeTime = new RangeTime(beaconAction.getSerial(), System.currentTimeMillis());
        String key = getSerializationKey();
        Set<String> serialized = prefs.getStringSet(key, new HashSet<String>());
        serialized.add(newRangeTime.serialize());
        prefs.putStringSet(key, serialized);

        // Reads the clock a second time, so the in-memory time can be a few millis later than the
        // serialized one.
        lastTriggerTimes.put(beaconAction.getSerial(), System.currentTimeMillis());
    }

    public void onActionChanged(BeaconAction beaconAction) {
        if (beaconAction != null && beaconAction.isInRange()) {
            updateInRangeVenues(beaconAction);
        }
    }

    public Map<String, Long> getLastTriggerTimes() {
        return lastTriggerTimes;
    }

    public List<Venue> getInRangeVenues() {
        // Copies under the set's lock, so callers get a snapshot that later adds or removes do not
        // change.
        synchronized (inRangeVenues) {
            return new ArrayList<>(inRangeVenues);
        }
    }

    /**
     * Returns false for null and true for a serial with no recorded trigger. Otherwise it allows
     * the trigger only when the action's frequency is positive and at least that long has passed.
     * With a frequency of 60000 and a last trigger 30000 ms ago the result is false; at 60000 ms
     * ago it is true. A frequency of zero or less blocks the serial for as long as its entry stays
     * in the map.
     */
    public boolean isTriggerAllowed(BeaconAction beaconAction) {
        boolean result = true;
        if (beaconAction == null) {
            result = false;
        } else {
            Long timeOfLastTrigger = lastTriggerTimes.get(beaconAction.getSerial());

            if (timeOfLastTrigger != null) {
                final long triggerFrequencyMillis = beaconAction.getTriggerFrequencyMillis();
                long timeSinceLastTriggerMillis = System.currentTimeMillis() - timeOfLastTrigger;
                result = triggerFrequencyMillis > 0 && timeSinceLastTriggerMillis >= triggerFrequencyMillis;
            }
        }
        return result;
    }

    public int getInRangeCount() {
        return inRangeVenues.size();
    }

    public void loadRangeTimes(String prefsSuffix) {
        this.prefsSuffix = prefsSuffix;

        Set<String> serialized = prefs.getStringSet(getSerializationKey(), new HashSet<String>());

        // Entries that fail to parse have no key and are skipped, and an older time for a serial
        // never overwrites a newer one.
        for (String entry : serialized) {
            RangeTime rangeTime = new RangeTime(entry);
            if (Util.isNotEmpty(rangeTime.key)) {
                Long previous = lastTriggerTimes.get(rangeTime.key);
                if (previous == null || previous < rangeTime.timeMillis) {
                    lastTriggerTimes.put(rangeTime.key, rangeTime.timeMillis);
                }
            }
        }
    }

    String getSerializationKey() {
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + prefsSuffix;
    }

    public void clearLastTriggerTimes() {
        lastTriggerTimes.clear();
    }

    /**
     * Serialized format: keyName___timeMillis
     */
    protected static class RangeTime {

        /**
         * Stays null unless the string splits into exactly two parts.
         */
        private String key;

        private long timeMillis;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || RangeTime.class != o.getClass()) return false;

            RangeTime rangeTime = (RangeTime) o;

            // Equal when the times match and the keys are either both null or equal by equals.
            return timeMillis == rangeTime.timeMillis && !(key != null ? !key.equals(rangeTime.key) : rangeTime.key != null);
        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            // Folds the 64-bit time into 32 bits by XORing its high half with its low half.
            result = 31 * result + (int) (timeMillis ^ (timeMillis >>> 32));
            return result;
        }

        public String serialize() {
            return key + "___" + timeMillis;
        }

        public RangeTime(String key, long timeMillis) {
            this.key = key;
            this.timeMillis = timeMillis;
        }

        public RangeTime(String serialized) {
            parse(serialized);
        }

        /**
         * Splits on "___" and accepts exactly two parts: "a___12" gives key "a" and time 12, while
         * "a___b___12" sets nothing. A non-numeric time is logged and left at 0, but the key is
         * still set.
         */
        public void parse(String serialized) {
            if (Util.isNotEmpty(serialized)) {
                String[] parts = serialized.split("___");
                if (parts.length == 2) {
                    key = parts[0];

                    try {
                        timeMillis = Long.parseLong(parts[1]);
                    } catch (NumberFormatException nex) {
                        Log.infoFor(this, "Invalid time " + parts[1]);
                    }
                }
            }
        }
    }
}
