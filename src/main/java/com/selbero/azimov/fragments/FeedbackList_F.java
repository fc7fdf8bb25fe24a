/*
 * Lists the events FeedbackAnswers returns for either the completed or the pending tab, chosen by
 * the tab type the feedback pager puts in the arguments. Loader 0 builds its cursor from those
 * event serials, so the set of events is fixed when the loader is created. reloadFeedback restarts
 * the loader, which recreates it and re-reads the serials; it runs on every resume and whenever
 * required feedback changes on the bus. Tapping a row with a positive serial opens that event.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.FeedbackAnswers;

import java.util.List;

/**
 * List to show events for feedback
 */
public class FeedbackList_F extends DualPaneList_F {

    /**
     * Read lazily from the arguments by getTabType and cached for the life of the fragment.
     */
    private FeedbackViewPager_Fragment.FeedbackTabType tabType;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long serial = EventAdapter.getEventSerial(v);
            // Rows without a positive serial are ignored.
            if (serial > 0) {
                // load the event and navigate
                final Event event = new Event(serial);
                event.openInNavigation();
            }
        }
    };

    @Override
    protected void setupContent() {
        // adapter is a base class field that is cast to EventAdapter below, so overrides of
        // createEventAdapter must keep returning one.
        super.setupContent();
        // show pending or completed events
        adapter = createEventAdapter();

        // set favorite icon
        ((EventAdapter) adapter).setShowFavorite(CONFIG.showPendingFeedbackFavoriteIcon());

        mergeAdapter.addAdapter(adapter);
        ((EventAdapter) adapter).setGroupByTime(true);
        // Starts hidden; no loader is started here, onResume does that through reloadFeedback.
        setListShown(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Only id 0 is served; any other id gets null.
            case 0:
                return createFeedbackLoader();

        }
        return null;
    }

    @Override
    public String getTbaTitle() {
        // Any tab other than COMPLETED, including the PENDING default, shows the pending text.
        return getTabType() == FeedbackViewPager_Fragment.FeedbackTabType.COMPLETED ? getString(R.string.feedbacks_completed_empty) : getString(R.string.feedbacks_pending_empty);
    }

    @Override
    public String getTbaSubtitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return SEMANTICS.feedbackListTitle();
    }

    /**
     * Create the adapter for the event list
     *
     * @return the adapter
     */
    protected EventAdapter createEventAdapter() {
        return EventAdapter.create(getActivity(), null, clickListener, null);
    }

    /**
     * Create the feedback loader
     *
     * @return the loader to use
     */
    protected Loader<Cursor> createFeedbackLoader() {

        // find the filtered events List
        List<Long> eventIds = FeedbackAnswers.getEventIdsWithAnswer(getTabType() == FeedbackViewPager_Fragment.FeedbackTabType.COMPLETED);
        // The serials are read only when the loader is created, so a change in answers shows up
        // after the next restart.
        return Event.createLoaderForSerials(getAppContext(), eventIds);
    }

    /**
     * Get the current type of tab
     *
     * @return the type
     */
    protected FeedbackViewPager_Fragment.FeedbackTabType getTabType() {
        if (tabType == null) {
            // The key must match the one FeedbackViewPager_Fragment writes; a missing bundle or
            // key falls back to PENDING.
            if (getArguments() != null && getArguments().containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE")) {
                tabType = (FeedbackViewPager_Fragment.FeedbackTabType) getArguments().getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE");
            } else {
                tabType = FeedbackViewPager_Fragment.FeedbackTabType.PENDING;
            }
        }
        return tabType;
    }

    @Subscribe
    public void onRequiredFeedbackChanged(FeedbackAnswers.OnRequiredFeedbackChanged event) {
        reloadFeedback();
    }

    /**
     * Reload the feedback list
     */
    protected void reloadFeedback() {
        // force reload
        getLoaderManager().restartLoader(0, null, this);
    }

    /* lifecycle */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Answers may have changed while the fragment was paused, so each resume rebuilds the
        // loader.
        reloadFeedback();
    }

    @Override
    public Drawable createMegaphoneDrawable() {
        return null;
    }
}
