package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public abstract class BaseTile implements ProfileTile {
    /**
     * Set through setRequiresActivation. When true, clicks first require a sync account and
     * finished profile setup.
     */
    private boolean requiresActivation = false;
    protected String title;
    protected int textColor;
    private String iconName;
    private int columnSpan;
    private int height;

    public BaseTile(String title) {
        this.title = title;
        // Default text color from the theme; subclasses may replace it in their constructors.
        this.textColor = Theme.getColor(Controller.getAppContext(), R.color.my_profile_tile_textColor);
    }

    @Override
    public boolean hasBadge() {
        return false;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBadgeText(Context c) {
        // Default badge text; badge tiles override it with a live count.
        return "0";
    }

    /**
     * getTextColor returns the text color that setTextColor stores; both use the same field.
     */
    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getIconRes() {
        // Resolves iconName to a drawable id through Reflect.getIdentifier. Returns 0 when
        // no name has been set.
        if (!TextUtils.isEmpty(iconName)) {
            return(Reflect.getIdentifier("drawable", iconName));
        }
        return 0;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public final Drawable getBackground() {
        return buildDrawable(getBackgroundImageName());
    }


    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Will override to specific background or use default
     */
    protected String getBackgroundImageName() {
        return "my_profile_default";
    }

    /**
     * Given a image key generate a drawable for it.
     * <p/>
     * you need to register image with the same key to be able to use.
     * </p>
     */
    private Drawable buildDrawable(String imageKey) {

        Application c = Controller.getInstance();

        Theme.DrawableBuilder bdBuilder = Theme.DrawableBuilder.of(c);
        bdBuilder.addKey(imageKey);

        // need to add a default profile background if specified is invalid
        Drawable bd = bdBuilder.build();

        // Falls back to my_profile_default when nothing is registered under the key. The result
        // can still be null if that key is missing too.
        if (bd == null) {
            // build default
            bdBuilder = Theme.DrawableBuilder.of(c);
            bdBuilder.addKey("my_profile_default");

            bd = bdBuilder.build();
        }

        return bd;
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity) {
        return(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run only when activation is required. A check that starts an async flow
                // returns here, and navigation then happens from its callback.
                if (requiresActivation) {
                    if (requireAttendee(activity)) {
                        return;
                    }

                    if (ensureAttendeeActivated(activity)) return;
                }

                // do nav after attendee check
                navigate();
            }
        });
    }

    private void navigate() {
        ReplaceInfoUtil.handleNav(getNav());
    }

    /**
     * Returns true when profile setup was started. Navigation then runs on the main thread only if
     * setup finishes with true.
     */
    private boolean ensureAttendeeActivated(final FragmentActivity activity) {
        if (AttendeeApi.getInstance().needsProfileSetup()) {
            AttendeeApi.getInstance().onAttendeeActivity(activity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean data) {
                    if (data != null && data) {
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                navigate();
                            }
                        });

                    }
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Returns true when there is no sync account and activation was started. After onActivated,
     * the profile setup check runs again before navigating. Failure and cancel do nothing.
     */
    protected boolean requireAttendee(final FragmentActivity activity) {
        if (!AttendeeApi.getInstance().hasSyncAccount()) {
            AttendeeApi.getInstance().activate(activity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onActivated(boolean activated) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ensureAttendeeActivated(activity)) {
                                navigate();
                            }
                        }
                    });

                }

                @Override
                public void onDeclined() {

                }

                @Override
                public void onCancel() {

                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void setRequiresActivation(boolean requiresActivation) {
        // Sets whether clicks require an activated attendee.
        this.requiresActivation = requiresActivation;
    }

    @Override
    public void setIconName(String iconName) {
        // Stores the icon drawable name that getIconRes resolves.
        this.iconName = iconName;
    }

    @Override
    public void setColumnSpan(int columnSpan) {
        // Stores the value that getColumnSpan returns.
        this.columnSpan = columnSpan;
    }

    @Override
    public void setHeight(int height) {
        // Stores the value that getHeight returns.
        this.height = height;
    }

    public abstract Nav getNav();
}
