/*
 * Shows the user's friends from the share-my-schedule feature, or an activation screen when
 * sharing is off. setupContent chooses between the two based on the share schedule source. It also
 * reruns whenever a status-change event arrives on the bus, so both paths must handle repeated
 * calls. The content path builds a MergeAdapter (optional share toggle header, friend rows, then
 * an empty-state row), shows a progress view and restarts loader 0. That loader's cursor returns
 * through onLoadFinished, which fills the adapter and replaces the progress view with the list. A
 * navigation serial read in onCreate can narrow the loader to one event's friends.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;

/**
 * Friends list
 */
public class FriendsList_Fragment extends AzimovList_F {

    /**
     * Filter friends by ID
     */
    private long filterId;

    /**
     * Created by createAdapter inside showContentView; onLoadFinished uses it without a null
     * check, so loader 0 must not be started before this exists.
     */
    protected FriendAdapter friendAdapter;

    /**
     * Empty view adapter
     */
    private EmptyViewAdapter emptyViewAdapter;

    /**
     * Friends list view
     */
    private View listView;

    /**
     * Progress view shown while loading
     */
    private View progressView;

    /**
     * Tag of the items this fragment adds to the bottom bar
     */
    private Object barToken;

    /**
     * Hide the list and show the progress view
     */
    private void showProgress() {
        listView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Show the share my schedule activation screen
     */
    private void showActivateView() {
        // getView is null before onCreateView and after the view is destroyed, for example when a
        // status event arrives late; nothing is changed then.
        View rootView = getView();

        // no root view - not ready
        if (rootView == null) {
            return;
        }

        // go through hiding panels
        rootView.findViewById(R.id.content_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.activate).setVisibility(View.VISIBLE);

        // The activation fragment goes into the R.id.activate container; showContentView empties
        // that same container once sharing is enabled.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activate, new ShareMyScheduleActivate_F());
        transaction.commit();
    }

    /**
     * Show the friends list content
     */
    private void showContentView() {
        // fetch view
        View rootView = getView();

        // no root view - not ready
        if (rootView == null) {
            return;
        }

        // remove the old panels
        ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.activate);
        layout.setVisibility(View.GONE);
        // Discards the activation screen's views so a later switch back to the activation path
        // starts from an empty container.
        layout.removeAllViews();

        // show content
        rootView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

        // A new merge adapter is built on every call, so a repeated status change replaces the
        // list adapter instead of appending rows to the old one.
        final MergeAdapter mergeAdapter = new MergeAdapter();

        // add invite button
        if (CONFIG.shareScheduleEnableInvite()) {
            // The invite action is placed in the bottom bar rather than in the list.
            addInviteButton();
        }

        // Must run before restartLoader below, because onLoadFinished swaps the loaded cursor into
        // friendAdapter.
        createAdapter();


        // share my schedule button
        addShareToggle(mergeAdapter);

        // add the list adapter
        mergeAdapter.addAdapter(friendAdapter);

        // The empty row starts hidden; updateEmptyView shows it only after a load returns no rows.
        emptyViewAdapter = new EmptyViewAdapter(getEmptyMessage());
        emptyViewAdapter.hide();

        mergeAdapter.addAdapter(emptyViewAdapter);

        setListAdapter(mergeAdapter);

        // loading indicator
        showProgress();

        // reload cursor loader
        restartLoader();

        // refresh the share schedule status and reload on success
        Product.getInstance().getShareScheduleSource().updateShareStatus(new OnFinishListenerWithErrorMsg() {

            @Override
            public void onFinishWithError(Boolean success, String errorMessage) {
                // successful check
                if (success != null && success) {
                    // The status callback may arrive off the main thread, so the reload is posted
                    // there; a null or false success skips it, and by the time it runs the
                    // fragment may be detached or paused, in which case the reload is skipped as
                    // well.
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == getActivity() || !isResumed()) return;

                            // force re-creation of the loader
                            restartLoader();
                        }
                    });
                }
            }
        });
    }

    private void restartLoader() {
        // Id 0 is the friends loader; restarting discards any earlier loader with that id, so the
        // query runs again with the current filterId and this fragment as callbacks.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Show the list and hide the progress view
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }


    @Override
    protected void setupContent() {
        // activate
        if (!Product.getInstance()
                .getShareScheduleSource()
                .isEnabled()) {
            // Sharing disabled shows the activation screen; enabled builds the full list.
            showActivateView();
        }
        // setup content
        else {
            showContentView();
        }
    }

    /**
     * Add the invite friends item to the bottom bar
     */
    protected void addInviteButton() {
        // When the layout has no bottom bar, no invite item is added.
        BottomBarView barView = BottomBarUtil.findBottomBar(getView(), R.id.bbv_bottom_bar);
        if (barView == null) {
            return;
        }
        barView.applyTheme();
        // barToken tags every item this fragment adds, so removing by it first keeps repeated
        // setupContent calls from stacking duplicate invite items.
        barView.removeItemByTag(barToken);
        String iconText = getString(R.string.bottom_invite_friends);

        // the bottom button
        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(iconText, null);

        builder.setOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The activity can be gone by the time the bar item is tapped.
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    Product.getInstance().getShareScheduleSource().inviteFriends(activity);
                }
            }
        });
        builder.setTag(barToken);
        builder.setBar(barView);
        builder.build();
    }

    protected String getEmptyMessage() {
        return Product.getInstance().getShareScheduleSource().getEmptyMessage();
    }

    /**
     * Subclasses can override this to assign something else
     */
    protected void createAdapter() {
        friendAdapter = new FriendAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With friend details turned off in config, row taps do nothing.
                if (!CONFIG.shareScheduleEnableFriendDetails()) return;

                // The row view's tag carries the Friend that the adapter bound to it.
                Friend row = (Friend) v.getTag();

                if (CONFIG.shareScheduleLinkToAttendee()) {
                    // In attendee mode the friend id is looked up as a social network id; when no
                    // attendee matches, the tap does nothing.
                    DataObject extra = ShareMyScheduleStore.getInstance().findAttendeeBySocialNetworkId(row.id);
                    if (extra != null) {
                        extra.openInNavigation();
                    }
                }
                else {
                    // open friend details
                    Nav nav = new Nav("/friend");

                    // Otherwise the friend id becomes the serial of a "/friend" nav handed to
                    // ReplaceInfoUtil.
                    nav.setSerial(row.id);

                    ReplaceInfoUtil.handleNav(nav);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // nav object
        final Nav nav = getNavigation();

        // check if a filter id is given
        filterId = -1;
        // filterId stays -1 (all shared friends) without a serial; a non-empty serial must be a
        // decimal integer, since Integer.parseInt throws NumberFormatException otherwise. Example:
        // serial "42" sets filterId 42, and onCreateLoader then loads friends for event 42.
        if (nav != null) {
            String sId = nav.getSerial();

            // have serial
            if (!TextUtils.isEmpty(sId)) {
                filterId = Integer.parseInt(sId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new token per view instance, so addInviteButton only matches bar items added for this
        // view.
        barToken = new Object();
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Leaves the bus together with the view, so status events stop reaching setupContent once
        // getView would return null.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    /**
     * Listen to share my schedule status changes
     */
    @Subscribe
    public void onShareMyScheduleStatusChanged(IShareScheduleSource.OnShareMyScheduleStatusChanged o) {
        // Rebuilds whichever screen the new status calls for; this fragment's own share toggle
        // also posts this event after disabling succeeds.
        setupContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(android.R.id.list);
        progressView = view.findViewById(R.id.empty_progress);
    }


    /**
     * Add in the "share my schedule" toggle
     */
    protected void addShareToggle(final MergeAdapter mergeAdapter) {
        final Activity activity = getActivity();

        // Without the source's share flag, neither the toggle header nor its divider is added.
        if (!Product.getInstance().getShareScheduleSource().isShareScheduleEnabledFlag()) {
            return;
        }

        // add in the share my schedule toggle button
        if (activity != null) {
            View headerView = activity.getLayoutInflater()
                    .inflate(ShareMyScheduleResourceUtil.getProductResourceId("layout", "share_my_sched_toggle"), null);

            int toggleId = Reflect.getIdentifier("id", "share_my_sched_toggle_btn");
            // getIdentifier returns 0 when no such id resource exists; the method then returns
            // before adding the header or divider.
            if (toggleId == 0) {
                return;
            }
            Button offline = (Button) headerView.findViewById(toggleId);

            if (offline != null) {
                offline.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps while offline do nothing.
                        if (NetworkUtil.isOnline()) {
                            // progress indicator
                            final ProgressDialog dialog = new ProgressDialog(activity);
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setMessage(Controller.getAppContext()
                                    .getString(R.string.loading));
                            // Not cancelable, so the dialog stays up until the disable callback
                            // dismisses it, whatever the result.
                            dialog.setCancelable(false);
                            dialog.show();

                            // disable the feed
                            Product.getInstance()
                                    .getShareScheduleSource()
                                    .disableShareSchedule(new OnFinishListenerWithErrorMsg() {

                                        @Override
                                        public void onFinishWithError(Boolean success, String errorMessage) {
                                            dialog.dismiss();
                                            // On success the status change is posted on the main
                                            // thread and reaches onShareMyScheduleStatusChanged; a
                                            // null or false success shows the generic error toast
                                            // instead.
                                            if (success != null && success) {
                                                Util.runOnMainThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        BusProvider.getBus()
                                                                .post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(false));
                                                    }
                                                });
                                            } else {
                                                AlertUtil.newToastBuilder()
                                                        .setText(R.string.generic_error_msg)
                                                        .show();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            mergeAdapter.addView(headerView);
            mergeAdapter.addView(ViewUtil.createDefaultDivider(activity));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only positive ids select the per-event loader; the default -1 and a serial of 0 both
        // load all shared friends.
        if (filterId > 0) {
            return ShareMyScheduleStore.getInstance()
                    .loadFriendsForEvent(getActivity(), filterId);
        }
        // return the loader
        else {
            return ShareMyScheduleStore.getInstance().loadSharedFriends(getActivity());
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (friendAdapter != null) {
            // The loader's data is about to become unavailable, so the adapter drops its cursor;
            // friendAdapter is null if showContentView never ran.
            friendAdapter.swapCursor(null);
        }
    }

    /**
     * Order matters: the cursor goes into the adapter first, then the empty row is set from the
     * same cursor, and only then does the list replace the progress view.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // update the adapter
        friendAdapter.swapCursor(data);

        // update the empty view
        updateEmptyView(data);

        // show list
        showList();
    }

    /**
     * Show the empty view only when there are no records
     */
    private void updateEmptyView(Cursor cursor) {
        // have records
        if (cursor != null && cursor.getCount() > 0) {
            // update adapter view
            if (this.emptyViewAdapter != null) {
                // At least one row hides the empty row; a null cursor counts as empty just like
                // zero rows and shows it.
                emptyViewAdapter.hide();
            }
        }
        else {
            // update adapter view
            if (this.emptyViewAdapter != null) {
                emptyViewAdapter.show();
            }
        }
    }

    @Override
    protected boolean shouldRegisterBus() {
        // Opts into bus registration so onShareMyScheduleStatusChanged receives events;
        // onDestroyView unregisters.
        return true;
    }
}
