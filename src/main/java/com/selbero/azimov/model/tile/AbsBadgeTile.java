package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public abstract class AbsBadgeTile extends BaseTile implements BadgeTile {

    public AbsBadgeTile(String title) {
        super(title);
    }

    /**
     * Badge tiles always report a badge, unlike the BaseTile default of false.
     */
    @Override
    public boolean hasBadge() {
        return true;
    }

    @Override
    public final Drawable getBadgeDrawable() {
        Context c = Controller.getInstance();
        String packageName = c.getPackageName();
        // Looks the badge drawable up by name at run time; getIdentifier returns 0 when no
        // drawable has that name.
        int resId = c.getResources().getIdentifier(getBadgeBackgroundName(), "drawable", packageName);

        Drawable drawable = resId > 0 ? c.getResources().getDrawable(resId) : null;
        // Falls back to the shared circle drawable so a badge always has a background.
        return drawable == null ? Controller.getInstance().getResources().getDrawable(R.drawable.circle) : drawable;
    }

    /**
     * Override this to specify the circle background in which to draw
     */
    protected abstract String getBadgeBackgroundName();
}
