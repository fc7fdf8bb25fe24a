/*
 * Lists the tags of the user whose id is the serial of this screen's Nav. onViewCreated reads that
 * id and wires a RecyclerView to an adapter that calls back into this fragment. onActivityCreated
 * and onStart each ask the presenter for a non-forced load, and the presenter delivers the list
 * through showData. Tapping a tag logs an analytics event and navigates to /tags_list. When the
 * listed user is the signed-in attendee, the options menu gets an EDIT item leading to
 * /tags_selection. The loading and error callbacks do nothing.
 */
package com.pritelor.core.fragment.attendeetags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.fragment.attendeetags.adapter.AttendeeTagsAdapter;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.Collection;

/**
 * The fragment for attendee tags list
 */
public class AttendeeTagsFragment extends MVPAzimovFragmentImpl<AttendeeTagsView, AttendeeTagsPresenter> implements AttendeeTagsView {

    /**
     * Set from the Nav serial in onViewCreated; while it is null, no load starts and no edit item
     * is added.
     */
    private String userId;

    /**
     * Created in onViewCreated, before either lifecycle method that starts a load, so showData
     * finds it set.
     */
    private AttendeeTagsAdapter adapter;

    @Override
    public void showLoading() {
        // do nothing
    }

    @Override
    public void showError(Throwable error) {
        // do nothing
    }

    @Override
    public void showData(Collection<AttendeeTagsViewModel> data) {
        // Replaces the whole list and redraws every row; an empty collection clears the list.
        adapter.setViewModels(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // do nothing
    }

    @Override
    public void onTagClicked(String tagsSerial) {
        // Uses the current screen's Nav as the analytics context for the click.
        Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(getNav(), "Tag Clicked",  null));

        // The Nav serial carries the tag id to the tags list screen.
        Nav nav = new Nav("/tags_list");
        nav.setSerial(tagsSerial);
        ReplaceInfoUtil.handleNav(nav);
    }

    @Override
    protected AttendeeTagsView createMvpView() {
        return asAttendeeTagsView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads only when the Nav supplied a user id.
        if (userId != null) {
            // load data
            presenter.loadTags(userId, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The attendee id is turned into text before comparing, so an id of 42 matches a userId of
        // "42". Only the user's own tag list offers editing.
        if (userId != null && String.valueOf(AttendeeApi.getInstance().getAttendeeId()).equals(userId)) {
            ViewUtil.addMenuTextItem(menu,
                    getString(R.string.edit).toUpperCase(), v -> {
                        Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(getNav(), "Edit Tags Opened",  null));

                        // go to tags selection
                        Nav nav = new Nav("/tags_selection");
                        // Here the serial is the user id, not a tag id, so the selection screen
                        // knows whose tags to edit.
                        nav.setSerial(userId);
                        ReplaceInfoUtil.handleNav(nav);
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendee_tags_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so returning to this screen picks up tags edited elsewhere.
        if (userId != null) {
            // load data
            presenter.loadTags(userId, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the user id
        Nav nav = getNav();
        if (nav != null) {
           // The Nav serial is read as the user id; with no Nav, userId stays null and nothing
           // loads.
           userId = nav.getSerial();
        }

        // setup
        RecyclerView tagsRv = view.findViewById(R.id.rv_tags);
        tagsRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        // false leaves the last visible row without a divider.
        tagsRv.addItemDecoration(new DividerItemDecoration(requireContext(), false));

        // The adapter gets this fragment, which as an AttendeeTagsView receives onTagClicked.
        adapter = new AttendeeTagsAdapter(this);
        tagsRv.setAdapter(adapter);
    }

    @Override
    protected AttendeeTagsPresenter createPresenter() {
        return new AttendeeTagsPresenter();
    }

    protected AttendeeTagsView asAttendeeTagsView() {
        return this;
    }
}
