/*
 * Profile tile for the user's notes. It is always available, its badge shows the note count, and a
 * click opens the notes fragment through BaseTile's listener.
 */
package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;

import com.selbero.azimov.fragments.Notes_Fragment;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.Nav;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public class NoteTile extends AbsBadgeTile {


    public NoteTile(String title) {
        super(title);
    }

    @Override
    public String getBadgeText(Context c) {
        // countNotes takes no context, so the Context argument goes unused. Zero notes gives "0".
        return NoteFavorites.countNotes() + "";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_my_profile_notes;
    }

    @Override
    public Nav getNav() {
        // This Nav is built from a fragment class, where the other tiles use a route path.
        Nav n = Nav.getNavForClass(Notes_Fragment.class);
        return n;
    }

    @Override
    public boolean isAvailable(Context c) {
        return true;
    }

    @Override
    protected String getBackgroundImageName() {
        return "my_profile_notes_bg";
    }

    @Override
    protected String getBadgeBackgroundName() {
        // Missing drawables fall back to the circle drawable in AbsBadgeTile.
        return "my_profile_notes_circle";
    }
}
