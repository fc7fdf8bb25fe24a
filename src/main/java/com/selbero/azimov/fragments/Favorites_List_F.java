package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Base list view for favorites/attendees
 */
public abstract class Favorites_List_F extends DualPaneList_F {

    private String emptyTitle;
    private String emptySubtitle;

    /*
     Returns the loader id to use - this is the hash code of the class
     */
    private int loaderId() {
        // The class hash gives each subclass its own loader id. onCreateLoader answers only this
        // id, so both must keep using loaderId().
        return getClass().hashCode();
    }

    protected void prepareAdapters() {
        // Do nothing!
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Arguments override the default empty texts. A missing key falls back to the
            // SEMANTICS value, just as when there are no arguments at all.
            emptyTitle = b.getString("empty_view_title", SEMANTICS.favoritesEmptyTitle());
            emptySubtitle = b.getString("empty_view_subtitle", SEMANTICS.favoritesEmptySubtitle());
        } else {
            emptyTitle = SEMANTICS.favoritesEmptyTitle();
            emptySubtitle = SEMANTICS.favoritesEmptySubtitle();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors the registration after super.onResume, so bus
        // events arrive only while the fragment is resumed.
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
        // Login state may have changed while paused, so the login empty view is checked again.
        showLoginEmptyViewIfRequired();
    }

    @Override
    protected void setEmptyViewVisible(boolean visible) {
        // The login empty view takes precedence. The normal empty state is applied only when the
        // login view was not shown.
        if (!showLoginEmptyViewIfRequired()) {
            super.setEmptyViewVisible(visible);
        }
    }

    /**
     * If the feature requires an attendee login and the user is not logged in, show empty view
     *
     * @return true if we should NOT show other states, false otherwise
     */
    private boolean showLoginEmptyViewIfRequired() {
        final AttendeeApi api = AttendeeApi.getInstance();
        // Applies only when force_login is set and there is no sync account. If the empty view or
        // action bar is still null, this returns false and the normal states are shown instead.
        if (!api.hasSyncAccount() && isForceLogin()) {
            final EmptyView emptyView = getEmptyView();
            final View actionBar = getListView();
            if (emptyView != null && actionBar != null) {
                actionBar.setVisibility(View.GONE);
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    @Override
    public Drawable createMegaphoneDrawable() {
        final Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getAppContext());
        builder.setDefaultRes(R.drawable.btn_favorite_0);
        return builder.build();
    }

    /**
     * Gets if we should force the user to login to use this screen
     *
     * @return true if we should, false otherwise
     */
    public boolean isForceLogin() {
        final Bundle b = getArguments();
        // Missing arguments or a missing "force_login" key both mean no forced login.
        return b != null && b.getBoolean("force_login");
    }

    protected void reloadData() {
        restartLoader();
    }

    protected void restartLoader() {
        getLoaderManager().restartLoader(loaderId(), null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id yields null.
        if (id == loaderId()) {
            return createListLoader();
        }

        return null;
    }

    protected abstract SqlCursorLoader createListLoader();

    @Override
    protected void configureEmptyView(View view) {
        super.configureEmptyView(view);
        final EmptyView emptyView = getEmptyView();
        // The login title, subtitle, icon and button are applied only to screens that force login.
        if (emptyView != null && isForceLogin()) {
            final EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
            builder.setTitle(getEmptyMessage());
            builder.setSubtitle(getEmptyActionText());
            builder.setIcon(getEmptyViewIcon());
            builder.setAttendeeAction(getActivity(), getLoginText(), getAttendeeActivatedListener());
            builder.build();
        }
    }

    /**
     * Gets the login button text
     *
     * @return the text
     */
    public String getLoginText() {
        return getString(R.string.login);
    }

    @Override
    public String getTbaTitle() {
        return emptyTitle;
    }

    @Override
    public String getTbaSubtitle() {
        return emptySubtitle;
    }

    /**
     * Get the empty view icon - override to set a custom icon
     *
     * @return the drawable
     */
    public Drawable getEmptyViewIcon() {
        return createMegaphoneDrawable();
    }

    /**
     * Gets the title of the login empty view
     *
     * @return the message
     */
    public String getEmptyMessage() {
        return SEMANTICS.favoritesLoginTitle();
    }

    /**
     * Gets the subtitle of the login empty view
     *
     * @return the subtitle
     */
    public String getEmptyActionText() {
        return SEMANTICS.favoritesLoginSubtitle();
    }

    /**
     * Get the listener for login
     *
     * @return the listener
     */
    public AttendeeApi.OnAttendeeActivatedListener getAttendeeActivatedListener() {
        return new AttendeeApi.OnAttendeeActivatedListener() {
            @Override
            public void onActivated(boolean appIsReadyToSync) {
                // The callbacks change views, so each one is posted to the main thread.
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // setListShown re-checks the login guard first. The reload then fills the
                        // list for the newly activated attendee.
                        setListShown(true);
                        restartLoader();
                    }
                });
            }

            @Override
            public void onCancel() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setListShown(false);
                    }
                });

            }

            @Override
            public void onDeclined() {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setListShown(false);
                    }
                });

            }
        };
    }

    @Override
    public void setListShown(boolean listVisible) {
        // Same guard as setEmptyViewVisible: while the login view is shown, list state changes are
        // ignored.
        if (!showLoginEmptyViewIfRequired()) {
            super.setListShown(listVisible);
        }
    }
}
