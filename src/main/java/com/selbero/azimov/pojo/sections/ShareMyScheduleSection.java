/*
 * Shows up to three friend avatars for an event when schedule sharing is on, with a plural title
 * and a tap that opens the friends screen for the event. createSectionView inflates the layout,
 * subscribes to the share source so any change reloads on the main thread, and starts the loader.
 * onCreateLoader asks the store for the event's friends, and onLoadFinished fills the avatars,
 * records whether any friend exists and refreshes visibility. hasFriends drives getStatus and is
 * saved under "state_should_show" and read back in onRestore, so a recreated section keeps its
 * visibility before the loader returns.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;

public class ShareMyScheduleSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * Set only from a loader result or restored state, so the section starts hidden until friends
     * are known.
     */
    private boolean hasFriends = false;

    public ShareMyScheduleSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    /**
     * Is share my schedule feature enabled for this object?
     *
     * @return boolean
     */
    public boolean isShareEnabled() {
        // The global source switch is checked first; while it is off, no object qualifies whatever
        // its type.
        if (!Product.getInstance().getShareScheduleSource().isEnabled()) {
            return false;
        }

        return this.dataObject.isType("event");
    }

    @Override
    protected View createSectionView(ViewGroup container) {
        this.view = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.details_friends, container, false);

        if (isShareEnabled()) {
            // The listener may be called off the main thread, so the reload is posted there and
            // dropped if the context or view is gone by the time it runs.
            Product.getInstance().getShareScheduleSource().addListener((eventSource, eventState) -> Util.runOnMainThread(() -> {
                if ((getContext() == null) || (this.view == null)) {
                    return;
                }

                restartLoader();
            }));

            // Starts the first load at once instead of waiting for a source event.
            restartLoader();
        }

        return this.view;
    }

    @Override
    public Status getStatus() {
        if (isShareEnabled() && hasFriends) {
            return Status.VISIBLE;
        }

        return Status.HIDDEN;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The object's serial selects which event's friends are queried.
        return ShareMyScheduleStore.getInstance().loadFriendsForEvent(getContext(), dataObject.getSerial());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Avatars and title are filled before hasFriends changes, so updateVisibility and
        // notifyUpdated act on the finished view and the new status.
        populateAvatars(cursor);

        hasFriends = cursor.getCount() > 0;
        updateVisibility();
        notifyUpdated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onRestore.
        outState.putBoolean("state_should_show", hasFriends);
    }

    private void populateAvatars(Cursor cursor) {
        // The full count is read before iterating and drives both the "..." marker and the plural
        // title: with 5 friends, 3 avatars are drawn, the dots are added and the title uses
        // quantity 5.
        int count = cursor.getCount();

        int number = 0;

        LinearLayout avatarList = ((LinearLayout) view.findViewById(R.id.friends_avatars));
        // Earlier avatars are cleared so a reload replaces them instead of appending.
        avatarList.removeAllViews();

        // Stops after the third avatar or at the cursor's end, reading from the cursor's current
        // position.
        while (cursor.moveToNext() && number < 3) {
            View item = LayoutInflater.from(context)
                    .inflate(R.layout.friend_avatar, avatarList, false);

            ImageView imageView = item.findViewById(R.id.friend_avatar);

            avatarList.addView(item);

            // Columns 0 to 3 go to the Friend constructor in order, so the store's query must
            // return them in that order.
            Friend friend = new Friend(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3)
            );

            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(imageView, friend.pictureUrl);
            populateImageView.setPlaceholder(ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
            populateImageView.load();

            number++;
        }

        // Added only when more friends exist than avatars drawn.
        if (count > 3) {
            TextView dots = new AzimovTextView(getContext());
            dots.setText("...");

            avatarList.addView(dots);
        }

        ((TextView) view.findViewById(R.id.title))
                .setText(Controller.getAppContext()
                        .getResources()
                        .getQuantityString(ShareMyScheduleResourceUtil.getProductResourceId("plurals", "friends_title"), count, count));

        view
                .setOnClickListener(view -> {
                    // Tapping anywhere on the section opens "/friends" with the event serial as a
                    // string.
                    Nav nav = new Nav("/friends");
                    nav.setSerial(dataObject.getSerial() + "");

                    ReplaceInfoUtil.handleNav(nav);
                });
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        // A null bundle leaves hasFriends at its default false.
        if (savedInstanceState != null) {
            hasFriends = savedInstanceState.getBoolean("state_should_show", false);
        }
    }
	
	/** proxy methods **/

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onSave(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onResume() {
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onRestart() {
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public boolean handleBack() {
        // Back is reported as handled exactly when the dispatcher has pending work for this
        // observer.
        return LifeCycleDispatcher.dispatchHasPending(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }
	
}
