/*
 * Shows one placeholder EmptyView whose content depends on the attendee account. With no sync
 * account, it offers a login action whose icon and title the fragment arguments may override. With
 * an account that has opted out of the attendee list, it offers an opt-in button. Otherwise, it
 * shows a no-permission or unknown-error title. onViewCreated configures the builder in one
 * branch, builds it, and then applies the state and visibility.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public class LoginPlaceholder_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_placeholder, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain an EmptyView with the id ev_empty, because every branch below
        // writes into it through the builder.
        final EmptyView emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        final EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        // The state stays 0 in the opt-in and permission branches. Only the no-account branch
        // changes it, to 2, and the state is applied only after build.
        int emptyState = 0;

        // determine whether this is a login button, stream opt-in, or
        // no permissions

        if (!AttendeeApi.getInstance().hasSyncAccount()) {
            // need to login
            emptyState = 2;
            final Bundle extras = getArguments();
            int iconResId = R.drawable.attendee_list_login;
            String title = getString(R.string.attendee_list_please_login);

            // Arguments are optional. When present, KEY_PICTURE_RES_ID and KEY_TITLE replace the
            // default icon and title, and a missing key keeps the default passed as the fallback.
            if (extras != null) {
                // use the overrides
                iconResId = extras.getInt("KEY_PICTURE_RES_ID", iconResId);
                title = extras.getString("KEY_TITLE", title);

            }

            // get the icon
            final Drawable pinDrawable = getResources().getDrawable(iconResId,
                    getAppContext().getTheme());
            // login button

            builder.setLoginAction(getActivity());
            // The no-account branch sets only a title and icon next to the login action, with no
            // subtitle.
            builder.setTitle(title);
            builder.setIcon(pinDrawable);
        } else {
            // With an account, the opt-out flag is checked first, so an opted-out user sees the
            // opt-in offer whatever their permissions. Otherwise, the unknown-error title is used
            // when attendee-list access and the attendee_stream permission both hold, and the
            // no-permission title and subtitle when either is missing.
            if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
                // ask to participate

                int titleResId = R.string.session_live_title_opt_in;
                int subtitleResId = R.string.session_live_subtitle_opt_in;

                // On click, the opt-out preference is cleared and AttendeeApi is asked to show the
                // profile. The view is then switched to state 1, regardless of the success flag
                // later passed to onFinish.
                builder.setButtonTextRes(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // update the opt-out preference
                                Sync.setAttendeeListOptOut(false);

                                // show the profile again
                                AttendeeApi.getInstance().showProfile
                                        (
                                                new
                                                        OnFinishListener() {
                                                            @Override
                                                            public void onFinish(Boolean
                                                                                         success) {
                                                                Util.runOnMainThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                    }
                                                                });

                                                            }
                                                        }
                                        );
                                emptyView.setState(1);
                            }
                        }, R.string.psn_button_opt_in);
                builder.setTitleRes(titleResId);
                builder.setSubtitleRes(subtitleResId);
            } else {
                // no permissions
                if (AttendeeApi.getInstance().canViewAttendeeList() && Restrictions.getInstance()
                        .isPermitted(Restrictions.Permission.attendee_stream)) {
                    // there is a good chance the error was caused for another
                    // reason
                    builder.setTitleRes(R.string.session_live_error_unknown);
                } else {
                    // no access
                    int titleResId = R.string.session_live_title_no_permission;
                    int subtitleResId = R.string.session_live_subtitle_no_permission;
                    builder.setTitleRes(titleResId);
                    builder.setSubtitleRes(subtitleResId);
                }
            }
        }
        // The configured content is built before the state is set, and in every branch the view
        // ends up visible.
        builder.build();
        emptyView.setState(emptyState);
        emptyView.setVisibility(View.VISIBLE);
    }


}
