package com.selbero.azimov.pojo.otto;

/**
 * Posted on the bus when a detail screen's tab titles (live counts) changed.
 */
public class RefreshPagerTitles {
}
