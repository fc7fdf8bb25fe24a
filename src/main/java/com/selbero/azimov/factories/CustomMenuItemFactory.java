/*
 * Provides empty hooks for adding and handling custom primary and secondary menu items. Both click
 * handlers return false, leaving the click unhandled unless a subclass overrides them.
 */
package com.selbero.azimov.factories;

import android.view.Menu;
import android.view.MenuItem;

import com.selbero.azimov.pojo.Nav;

public class CustomMenuItemFactory {

    public void addMenuItems(Nav primaryNav, Menu menu) {}

    public boolean onMenuItemClicked(Nav primaryNav, MenuItem item) {
        return false;
    }

    public void addSecondaryMenuItems(Nav primaryNav, Menu menu) {}

    public boolean onSecondaryMenuItemClicked(Nav primaryNav, MenuItem item) {
        return false;
    }
}
