/*
 * Immutable holder for one Nav value, fixed when the object is built.
 */
package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

public class AlertInfo {

    private final Nav nav;

    public AlertInfo(Nav nav) {
        this.nav = nav;
    }

    public Nav getNav() {
        return nav;
    }
}
