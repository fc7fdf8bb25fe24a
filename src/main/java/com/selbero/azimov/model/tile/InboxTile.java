/*
 * Profile tile for direct messages whose badge shows the unread count and whose click goes to
 * /inbox through BaseTile's listener. It shows only when AttendeeMessagingApi grants the instant
 * permission and allows instant messaging for the user.
 */
package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;

import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public class InboxTile extends AbsBadgeTile {

    public InboxTile(String title) {
        super(title);
    }

    @Override
    public boolean isAvailable(Context c) {
        return AttendeeMessagingApi.hasInstantPermission(c) && AttendeeMessagingApi.isInstantAllowedForUser();
    }

    @Override
    public String getBadgeText(Context c) {
        // The unread count becomes the badge text; for example, 3 unread gives "3". This replaces
        // BaseTile's fixed "0".
        return DirectMessages.countUnread(c) + "";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_my_profile_inbox;
    }

    @Override
    public Nav getNav() {
        return Nav.getNavCopy("/inbox");
    }

    @Override
    protected String getBackgroundImageName() {
        return "my_profile_inbox_bg";
    }

    @Override
    protected String getBadgeBackgroundName() {
        // AbsBadgeTile.getBadgeDrawable looks this name up and uses the circle drawable when none
        // is found.
        return "my_profile_inbox_circle";
    }
}
