package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;

import com.selbero.azimov.pojo.Nav;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public class SettingTile extends BaseTile {

    public SettingTile(String title) {
        super(title);
    }

    @Override
    public int getIconRes() {
        // A fixed settings icon replaces BaseTile's lookup of iconName.
        return(R.drawable.ic_my_profile_settings);
    }

    @Override
    public Nav getNav() {
        return new Nav("/settings");
    }

    @Override
    public boolean isAvailable(Context c) {
        // Always shown; it opens the /settings route.
        return true;
    }

    @Override
    protected String getBackgroundImageName() {
        return "my_profile_settings_bg";
    }
}
