package com.pritelor.beacon.debug;

/**
 * A beacon status check we render: what is checked, what was found and whether that is fine.
 */
class BeaconStatusItem {

    public final String title;

    public final String subtitle;

    public final boolean status;

    BeaconStatusItem(String title, String subtitle, boolean status) {
        this.title = title;
        this.subtitle = subtitle;
        this.status = status;
    }
}
