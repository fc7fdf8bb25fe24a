/*
 * Lists friends who are not yet sharing, reusing the friends list but loading its cursor from
 * ShareMyScheduleStore. The share toggle is left out, the bottom bar is hidden, the empty-list
 * message comes from a localized string, and tapping a row shares the schedule with that friend.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.view.BottomBarView;

/**
 * Lists the friends for a list resource that aren't already sharing.
 */
public class InviteFriends_Fragment extends FriendsList_Fragment {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The loader id is ignored; every id gets the store's cursor of friends not yet shared
        // with.
        final ShareMyScheduleStore store = ShareMyScheduleStore.getInstance();
        return store.loadNotSharedFriends(getActivity());

    }

    /**
     * Left empty so no share toggle is added to the list.
     */
    @Override
    protected void addShareToggle(MergeAdapter adapter) {
    }

    @Override
    protected void addInviteButton() {

        // find the bottom bar
        BottomBarView view = BottomBarUtil.findBottomBar(getView(), R.id.bbv_bottom_bar);
        // The bottom bar may not be in the view, so it is hidden only when found.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getEmptyMessage() {
        return ShareMyScheduleResourceUtil.getLocalizedString("share_my_sched_all_friends");
    }

    @Override
    protected void createAdapter() {

        // new friend adapter
        friendAdapter = new FriendAdapter(
                getActivity(),

                // on request item listener
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Each row's tag holds the Friend it shows, which is passed to the share
                        // source.
                        Friend f = (Friend) v.getTag();
                        Product.getInstance().getShareScheduleSource().shareScheduleWithFriend(getActivity(), f);

                    }
                });

    }

}
