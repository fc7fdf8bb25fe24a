/*
 * Shows one friend's shared schedule. The friend is looked up in ShareMyScheduleStore by the
 * serial in the navigation object, and their favourite event ids become an events query whose rows
 * the parent list shows like favourites. A header with the friend's name and image is added above
 * the list, reminders are turned off on an EventAdapter, and any FavoriteChange reloads the data.
 * friend is set in onCreate and is never null afterwards, since a placeholder Friend replaces a
 * missing one.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * This fragment displays a friend schedule, i.e. events mapped to the friend's
 * schedule appear as if they were marked as favorites.
 */
public class MyFriendSchedule_Fragment extends Favorites_EventsList_F {

    // this is the current friend
    private Friend friend;

    /**
     * Restarts the loader once the parent setup is done, so createListLoader builds the friend's
     * query.
     */
    @Override
    public void setupContent() {
        super.setupContent();
        restartLoader();

        // Only an EventAdapter has disableReminder; any other adapter is left as it is.
        if (adapter instanceof EventAdapter) {
            // disable reminders
            ((EventAdapter) adapter).disableReminder();
        }
    }

    @Override
    protected void addHeaders(MergeAdapter merger) {
        View headerView = ViewUtil.createDetailsHeader(getActivity(),
                HeaderType.CENTERED);
        ((TextView) headerView.findViewById(R.id.header_name))
                .setText(friend.name);

        // The header shows only the name and image; the subtitle is hidden.
        headerView.findViewById(R.id.subtitle).setVisibility(View.GONE);

        final ImageView imageView = (ImageView) headerView
                .findViewById(R.id.thumb);
        // Loads from the friend's image URL, with the attendee placeholder set before load() is
        // called.
        ImageUtil.PopulateImageView p = ImageUtil.PopulateImageView
                .create(imageView, friend.imageUrl);
        p.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        p.load();

        // Both text arguments are empty strings; only the two colour resources are supplied.
        ViewUtil.styleDetailsHeader(
                getActivity(),
                headerView,
                "",
                "",
                R.color.my_friend_schedule_header_textColor,
                R.color.my_friend_schedule_header_textColor);

        final Theme.DrawableBuilder builder = Theme.DrawableBuilder
                .of(getActivity());
        // The background is built from a colour resource through the theme builder.
        builder.setDefaultRes(R.color.my_friend_schedule_header_bgColor);
        Reflect.setBackground(headerView, builder.build());

        merger.addView(headerView);
    }

    @Override
    public String getTbaTitle() {
        // Shown when the friend has no favourites; the text is looked up by key.
        return ShareMyScheduleResourceUtil.getLocalizedString("share_my_sched_no_fav");
    }

    @Override
    public String getTbaSubtitle() {
        return null;
    }

    @Override
    protected SqlCursorLoader createListLoader() {
        // obtain the favorite event ids
        Long[] ids = ShareMyScheduleStore.getInstance().getFavoriteEventIds(
                friend.id);
        // setEventIds always gets at least one id, so a null or empty list becomes {-1}.
        if (ids == null || ids.length == 0) {
            // default id -1 (i.e. no events)
            ids = new Long[] { Long.valueOf(-1L) };
        }

        // query events
        final EventsQueryBuilder qb = new EventsQueryBuilder();
        qb.setEventIds(ids);
        // An optional filter, taken from CONFIG.shareScheduleFilterShowWhatson().
        qb.setWhatsOnOnly(CONFIG.shareScheduleFilterShowWhatson());
        // Sorted by start time, with ties broken by name.
        qb.setOrderBy("event.time_start, event.name");
        return qb.createLoader();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use the friends store to obtain the friend by its serial number
        Nav nav = getNav();
        // With no nav, or a serial that matches no friend, a Friend built from an empty string is
        // used. Later code can then read friend.name and friend.id without null checks.
        if (nav != null) {
            friend = ShareMyScheduleStore.getInstance().getFriend(
                    nav.getSerial());
            if (friend == null) {
                friend = new Friend("");
            }
        } else {
            friend = new Friend("");
        }

        // do not adjust the header on load
        this.adjustHeaderOnLoad = false;
    }

    /**
     * Any favourite change reloads the list; the status contents are not read.
     */
    @Override
    @Subscribe
    public void onStatusChange(final FavoriteChange status) {
        // update content
        reloadData();
    }

    @Override
    public Drawable createMegaphoneDrawable() {
        // Returns null, so this screen supplies no megaphone drawable.
        return null;
    }
}
