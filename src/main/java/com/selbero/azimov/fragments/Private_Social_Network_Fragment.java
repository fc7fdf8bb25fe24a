/*
 * Shows private social network messages in a staggered grid. A floating button and a button in the
 * no-messages view both open the post-creation screen. refreshState uses AttendeeApi and
 * Restrictions to choose between an empty/error view, a loading view and wiring the content. The
 * SocialMessageController created in onCreate loads messages and reports back through
 * updateListener, which fills the adapter and hides the empty view. Bus events for login, message
 * updates and attendee-database readiness re-run these steps. The order the code needs is
 * onCreate, then onViewCreated to find the views, then onActivityCreated to set the layout manager
 * and call refreshState.
 */
package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.config.CONFIG;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.SocialMessagesAdapter;
import com.selbero.azimov.controllers.SocialMessageController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.listeners.DataUpdateListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.otto.SocialMessagesUpdated;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public class Private_Social_Network_Fragment extends AzimovFragmentImpl
{

    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefresh;
    private SocialMessageController controller;
    private SocialMessagesAdapter adapter;
    /**
     * True once the controller has delivered data, and reset by showEmptyState. While it is false,
     * refreshState shows the loading view.
     */
    private boolean dataLoaded;
    private View noMessagesView;
    private Button createPostButton;
    private EmptyView emptyView;
    /**
     * The callback given to the controller. It runs on each data update.
     */
    private DataUpdateListener updateListener;

    public Private_Social_Network_Fragment() {
        this.updateListener = new DataUpdateListener() {
            @Override
            public void onDataUpdated() {
                dataLoaded = true;
                setSwipeRefreshing(false);
                // The adapter is null until showContent has run, and again after showEmptyState or
                // onDestroy. In that case only the spinner and the empty view change.
                if (adapter != null) {
                    adapter.setMessages(controller.getMessages());
                    // The no-messages panel is hidden when the controller has at least one
                    // message, and shown when the list is empty.
                    if (controller.hasMessages()) {
                        noMessagesView.setVisibility(View.GONE);
                    } else {
                        noMessagesView.setVisibility(View.VISIBLE);
                    }
                }

                // Hidden on every update, including an empty one. The no-messages panel above
                // covers the empty case.
                hideEmptyView();
            }
        };
    }

    private void openCreatePost() {
        Nav newMessageNav = new Nav("/psn_post");
        // Opens the post composer by handing the "/psn_post" nav to ReplaceInfoUtil.
        ReplaceInfoUtil.handleNav(newMessageNav);
    }

    private void refreshState() {
        // With permission, the loading view shows until the first data arrives. Content is wired
        // only once the attendee database is attached. Otherwise onOnAttendeeDbReady calls this
        // again later. Without permission, the matching empty or error state is shown.
        if (this.hasStreamPermission()) {
            if (!dataLoaded) {
                this.showLoadingState();
            }

            if (this.isAttendeeReady()) {
                this.showContent();
            }
        } else {
            this.showEmptyState();
        }

    }

    private boolean isAttendeeReady() {
        return AttendeeApi.getInstance().isDbAttached();
    }

    private void hideEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }

    }

    private void setupAdapter() {
        // The adapter is created once and reused across refreshState calls. It gets the nav
        // filters as its event id and the shared controller. showEmptyState clears it, so the next
        // showContent builds a fresh one.
        if (this.adapter == null) {
            this.adapter = new SocialMessagesAdapter();
            this.adapter.setEventId(this.getNav().getSomeFilters());
            this.adapter.setController(this.controller);
        }

        this.recyclerView.setAdapter(this.adapter);
    }

    private void showEmptyState() {
        // These defaults stay in effect for any branch below that doesn't set them. In the
        // "unknown error" branch, the mode stays 0 and the subtitle stays -1.
        int modeWeWant = 0;
        int errorMessageRes = -1;
        this.dataLoaded = false;
        // Dropping the adapter stops updateListener from writing into it while the empty state is
        // shown.
        this.adapter = null;
        this.fab.setVisibility(View.GONE);
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.of(this.emptyView);
        int errorTitleRes;
        // The checks run in order: missing sync account gives a login prompt, then opted-out gives
        // an opt-in button, then viewable and permitted gives the unknown error, and anything else
        // gives no permission.
        if (!AttendeeApi.getInstance().hasSyncAccount()) {
            errorTitleRes = R.string.psn_login_title;
            errorMessageRes = R.string.psn_login_subtitle;
            emptyViewBuilder.setLoginAction(this.getActivity());
            modeWeWant = 2;
        } else if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            errorTitleRes = R.string.psn_title_opt_in;
            errorMessageRes = R.string.psn_subtitle_opt_in;
            emptyViewBuilder.setButtonTextRes(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opting in clears the opt-out flag and opens the profile. The view switches
                    // at once to the same state that showLoadingState sets. When the profile flow
                    // finishes, refreshState is re-run on the main thread, because the callback
                    // may arrive on another thread.
                    Sync.setAttendeeListOptOut(false);
                    AttendeeApi.getInstance().showProfile(new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean arg) {
                            Util.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshState();
                                }
                            });
                        }
                    });
                    emptyView.setState(1);
                }
            }, R.string.psn_button_opt_in);
        } else if (AttendeeApi.getInstance().canViewAttendeeList() && Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_stream)) {
            errorTitleRes = R.string.psn_error_unknown;
        } else {
            errorTitleRes = R.string.psn_title_no_permission;
            errorMessageRes = R.string.psn_subtitle_no_permission;
        }

        emptyViewBuilder.setTitleRes(errorTitleRes);
        emptyViewBuilder.setSubtitleRes(errorMessageRes);
        emptyViewBuilder.build();
        this.emptyView.setState(modeWeWant);
        // The builder applies the title, subtitle and action first; the state and visibility are
        // set after build.
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        // The empty view doubles as the loading indicator. updateListener hides it once data
        // arrives.
        this.emptyView.setState(1);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        fab.setVisibility(View.VISIBLE);

        // The in-list create button and the floating button both open the same composer.
        // Re-running this only replaces the listeners.
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });

        this.setupAdapter();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh turns the spinner on and asks the controller for fresh data.
                // updateListener turns the spinner off when data returns.
                setSwipeRefreshing(true);
                fetchMessages();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePost();
            }
        });

    }

    private boolean hasStreamPermission() {
        // All three must hold: a sync account, rights to view the attendee list, and the
        // attendee_stream restriction permitted.
        return AttendeeApi.getInstance().hasSyncAccount() && AttendeeApi.getInstance().canViewAttendeeList() && Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_stream);
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    public int getColumnCount() {
        // The host must be a DualPanelActivity. With the dual panel open, the portrait count is
        // always used. Otherwise the landscape count applies when Util.isLandscapeSingle is true.
        // For example, with counts of 2 and 3, a single landscape pane gives 3 columns.
        DualPanelActivity activity = (DualPanelActivity)this.getActivity();
        int columnCount = CONFIG.psnMessageCollectionColumnsCount();
        int columnCountLandscape = CONFIG.psnMessageCollectionColumnsCountLandscape();
        if (activity.isDualPanelOpen()) {
            return columnCount;
        } else {
            boolean isSinglePortrait = Util.isLandscapeSingle(activity, this.getPlacement());
            return isSinglePortrait ? columnCountLandscape : columnCount;
        }
    }

    public void fetchMessages() {
        // The controller is null after onDestroy, so refreshes or bus events that come late do
        // nothing.
        if (this.controller != null) {
            this.controller.refresh();
        }

    }

    public void reloadMessages() {
        // reloadOnStoreChange re-reads what is stored locally, while fetchMessages asks for a
        // refresh.
        if (this.controller != null) {
            this.controller.reloadOnStoreChange();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count is read only once here, so it reflects the layout when the activity is
        // created.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(this.getColumnCount(), StaggeredGridLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);
        this.refreshState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built before any view exists and reports through updateListener. Its
        // search query comes from the nav filters, the same value the adapter uses as its event
        // id.
        this.controller = new SocialMessageController(this.updateListener);
        this.controller.setSearchQuery(this.getNav().getSomeFilters());
        this.setHasOptionsMenu(true);
        // Registering on the bus is what enables the @Subscribe handlers below. A full sync of
        // social messages is then started.
        this.enableBusRegistration();
        SocialMessageApi.getInstance().syncAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network, container, false);
    }

    @Override
    public void onDestroy() {
        // Clearing these makes the null guards in fetchMessages, reloadMessages and updateListener
        // skip work after destruction.
        this.controller = null;
        this.adapter = null;
        super.onDestroy();
    }

    @Subscribe
    public void onLogin(AttendeeApi.OnAttendeeLogin event) {
        this.refreshState();
    }

    @Subscribe
    public void onMessageUpdate(SocialMessagesUpdated update) {
        this.reloadMessages();
    }

    @Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.OnAttendeeDbReady ready) {
        // Once the attendee database is ready, the content can be wired. Stored messages are
        // reloaded, and then a fresh fetch is requested.
        this.refreshState();
        this.reloadMessages();
        this.fetchMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded on resume only when both the stream permission and the attendee database
        // are present. This matches the conditions under which refreshState shows content.
        boolean shouldLoad = this.hasStreamPermission() && this.isAttendeeReady();
        if (shouldLoad) {
            this.reloadMessages();
            this.fetchMessages();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.rv_social_messages);
        this.fab = (FloatingActionButton)view.findViewById(R.id.fab_create);
        this.swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.srl_refresh);
        this.noMessagesView = view.findViewById(R.id.ll_no_messages);
        this.createPostButton = (Button)view.findViewById(R.id.create_post_btn);
        this.emptyView = (EmptyView)view.findViewById(R.id.ev_empty);
        Theme.GetColor createFabColor = Theme.GetColor.of(this.getContext());
        createFabColor.setDefaultRes(R.color.psn_fab_create);
        Integer createFabColorInt = createFabColor.asInteger();
        Theme.GetColor createFabColorPressed = Theme.GetColor.of(this.getContext());
        createFabColorPressed.setDefaultRes(R.color.psn_fab_create_pressed);
        Integer createFabColorPressedInt = createFabColorPressed.asInteger();
        // The custom tint and ripple are applied only when both theme colours resolve. Otherwise
        // the layout's own colours stay.
        if (createFabColorInt != null && createFabColorPressedInt != null) {
            this.fab.setBackgroundTintList(ColorStateList.valueOf(createFabColorInt.intValue()));
            this.fab.setRippleColor(createFabColorPressedInt.intValue());
        }

    }

    public void setSwipeRefreshing(boolean refreshing) {
        // The null check matters because updateListener can call this before the view exists or
        // after it is gone.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(refreshing);
        }

    }
}
