package com.pritelor.beacon;

import java.util.Set;

/**
 * Virtual representation of a physical beacon device.
 */

public interface BeaconDevice {
    /**
     * @return the set of actions which are present for the device
     */
    Set<BeaconAction> getActions();

    /**
     * @return original unconverted serial. Present when the beacon originated from another provider.
     */
    String getOriginalSerial();

    /**
     * @return the unique serial number which is also the id of the device
     */
    String getSerial();
}
