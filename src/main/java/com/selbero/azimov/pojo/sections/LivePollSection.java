/*
 * Configures the shared live-session section for polls. Each override returns one fixed value for
 * the superclass to use: the poll count kind, the fragment container id, the placeholder icon and
 * the login title text. It also supplies a fresh SessionLivePolls_F.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.SessionLivePolls_F;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class LivePollSection extends SessionLiveSection {
    public LivePollSection(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
    }

    @Override
    protected CountFor getCountFor() {
        return CountFor.polls;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_live_poll_section;
    }

    @Override
    protected int getPlaceholderIconRes() {
        return R.drawable.placeholder_polls;
    }

    @Override
    protected String getPlaceholderTitle() {
        return SEMANTICS.livePollsLoginTitle();
    }

    @Override
    protected Fragment createSessionFragment() {
        // A new fragment is built on every call, so no instance is reused between calls.
        return new SessionLivePolls_F();
    }

    /**
     * Both bus handlers only forward to the superclass. They are declared again with Otto's
     * Subscribe because Otto finds handler methods on the registered object's own class, not on
     * its superclasses.
     */
    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeApi.OnAttendeeDbReady event) {
        super.onAttendeeDbDownload(event);
    }

    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        super.onAttendeeLogin(event);
    }
}
