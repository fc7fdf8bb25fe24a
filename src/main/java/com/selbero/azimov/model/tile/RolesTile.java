/*
 * Profile tile that lists the user's roles. The role list is read from Sync once per tile; the
 * constructor joins it into the title and the click listener reuses it. With roles, a click
 * navigates to /roles; with none, the title comes from SEMANTICS and a click starts the attendee
 * activity instead. The tile shows only with a sync account, and because it replaces BaseTile's
 * listener, requiresActivation has no effect.
 */
package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.List;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public class RolesTile extends BaseTile {

    /**
     * The field initializer runs before the constructor body, so roles is already set when
     * buildTitle is called.
     */
    private List<String> roles = Sync.getUserRoles();

    public RolesTile(String title) {
        super(title);
        // The title passed in is always replaced, either by the joined roles or by the SEMANTICS
        // text.
        this.title = buildTitle();
        // A fixed resource color overrides the theme color that BaseTile set.
        this.textColor = Controller.getInstance().getResources().getColor(R.color.my_profile_roles_tile_text_color);

    }

    private String buildTitle() {
        String title = null;
        if (roles.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(roles.get(0));
            // The loop starts at 1 because the first role was added without a separator; for
            // example, [Speaker, Staff] gives "Speaker, Staff".
            for (int i = 1; i < roles.size(); i++) {
                String nextRole = roles.get(i);
                sb.append(", ");
                sb.append(nextRole);
            }
            title = sb.toString();
        } else {
            title = SEMANTICS.myProfileRolesTileTitle();
        }

        return title;
    }

    @Override
    public int getTextColor() {
        return super.getTextColor();
    }

    @Override
    public int getIconRes() {
        // An iconName set through setIconName takes priority over the roles icon.
        int p = super.getIconRes();
        // Uses the roles icon when no icon name was set.
        return p == 0 ? R.drawable.ic_my_profile_roles : p;
    }

    @Override
    public Nav getNav() {
        return(Nav.getNavCopy("/roles"));
    }

    @Override
    public boolean isAvailable(Context c) {
        return AttendeeApi.getInstance().hasSyncAccount();
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity) {

        return(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roles.size() > 0) {
                    ReplaceInfoUtil.handleNav(getNav());
                } else {
                    // With no roles, a click never navigates and opens the attendee activity
                    // instead.
                    AttendeeApi.getInstance().onAttendeeActivity(activity, new EmptyOnFinishListener());
                }
            }
        });

    }

    @Override
    protected String getBackgroundImageName() {
        return "my_profile_roles_tile_bg_image";
    }

}
