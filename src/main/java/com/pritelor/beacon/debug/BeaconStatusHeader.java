package com.pritelor.beacon.debug;

/**
 * A beacon status header item we render
 */
class BeaconStatusHeader {

    /**
     * Shown as the section title in the header row.
     */
    public final String title;

    BeaconStatusHeader(String title) {

        this.title = title;
    }
}
