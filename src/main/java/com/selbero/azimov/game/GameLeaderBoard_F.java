/*
 * Shows the leaderboard as a list fed directly by GameApi.fetchLeaderboard() instead of a cursor
 * loader. It replaces the list contents when an OnLeaderboardUpdated event arrives on the Otto
 * bus. The fragment registers on the bus in onCreate and unregisters in onDestroy. Tapping a row
 * opens that leader as an Attendee, but only after attendee access is confirmed: the database must
 * be ready and the list permission granted. That access is checked when the view is created and
 * again on each OnAttendeeDbReady event.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

public class GameLeaderBoard_F extends AzimovList_F {

    private GameLeaderboardAdapter leaderboardAdapter;
    /**
     * Cached result of hasAttendeeAccess. It starts false, so taps are ignored until onViewCreated
     * or the DB-ready event sets it.
     */
    private boolean attendeeReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_leaderboard, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because registration happens before the view and adapter exist, leaderboard events can
        // arrive early; onLeaderboardUpdated guards against a null adapter.
        BusProvider.register(this);
    }

    private boolean hasAttendeeAccess () {
        return AttendeeApi.getInstance().isDbReady() && AttendeeApi.getInstance().hasAttendeeListPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared game header is placed as a child fragment into the R.id.game_header
        // container.
        GameHeader_F header = new GameHeader_F();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.game_header, header);
        ft.commit();

        attendeeReady =  hasAttendeeAccess();
    }

    // The leaders come from GameApi, so no loader is used
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void setupContent() {
        ArrayList<GameLeader> leaders = GameApi.getInstance().fetchLeaderboard();
        // The adapter keeps this list by reference, and row taps later index into whatever list
        // the adapter holds at that moment.
        leaderboardAdapter = new GameLeaderboardAdapter(leaders);

        setListAdapter(leaderboardAdapter);

        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!attendeeReady) {
                    // need attendee dB
                    return;
                }

                // The position indexes the adapter's current list, which onLeaderboardUpdated may
                // have replaced since setup.
                GameLeader leader = leaderboardAdapter.getLeaders().get(position);
                ReplaceInfoUtil.refreshObject(new Attendee(leader.getId()));
            }
        });
    }

    @Subscribe
    public void onAttendeeDBDownload(AttendeeApi.OnAttendeeDbReady update) {
        // Access is recomputed from AttendeeApi instead of being set to true, so a ready database
        // without list permission still blocks taps.
        attendeeReady = hasAttendeeAccess();
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated update) {
        // Events that arrive before setupContent has built the adapter are dropped.
        if (leaderboardAdapter == null) return;

        leaderboardAdapter.setLeaders(update.getLeaders());
        // setLeaders only swaps the list reference, so the list view has to be told to redraw.
        leaderboardAdapter.notifyDataSetChanged();
    }
}
