/*
 * Configures the shared live-session section for the message stream. Each override returns one
 * fixed value for the superclass to use: the messages count kind, the fragment container id, the
 * placeholder icon and the login title text. It also supplies a fresh SessionLiveStream_F.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.SessionLiveStream_F;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class LiveStreamSection extends SessionLiveSection {
    public LiveStreamSection(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
    }

    @Override
    protected CountFor getCountFor() {
        return CountFor.messages;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_live_stream_section;
    }

    @Override
    protected int getPlaceholderIconRes() {
        return R.drawable.placeholder_messages;
    }

    @Override
    protected String getPlaceholderTitle() {
        return SEMANTICS.liveStreamLoginTitle();
    }

    @Override
    protected Fragment createSessionFragment() {
        // Each call returns a separate fragment instance.
        return new SessionLiveStream_F();
    }

    /**
     * These handlers add no behaviour and pass each event straight to the superclass. The
     * Subscribe annotation is repeated here because Otto only looks up annotated methods declared
     * on the listener's own class.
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
