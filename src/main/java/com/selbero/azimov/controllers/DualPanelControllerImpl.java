package com.selbero.azimov.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.domain.NavigationUseCase;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingState;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.YouTubeUtility;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Dual panel support
 */
public class DualPanelControllerImpl implements DualPanelController, FragmentManager.OnBackStackChangedListener {

    //region FIELD ATTRIBUTES

    //region LAYOUT MODE

    /**
     * The layout mode
     */
    private enum LayoutMode {
        /**
         * Dual pane mode displayed
         */
        dual,

        /**
         * Single pane mode
         */
        single
    }

    //endregion

    /**
     * The fragment manager to use
     */
    private FragmentManager fragmentManager;

    /**
     * Panel view
     */
    private DualPanelView panelView;


    /**
     * The active layout mode
     */
    private LayoutMode layoutMode = LayoutMode.single;
    //endregion

    //region PUBLIC API

    /**
     * Constructs the dual panel instance with the panel view and fragment manager
     *
     * @param mPanelView       the view
     * @param mFragmentManager the fragment manager
     */
    public DualPanelControllerImpl(DualPanelView mPanelView, FragmentManager mFragmentManager) {
        this.panelView = mPanelView;
        this.fragmentManager = mFragmentManager;

        // Only the constructor calls this, so the mode is fixed for the life of this instance: a
        // later rotation does not change it.
        this.updateLayoutMode();
    }

    /**
     * Update the title
     *
     * @param fragment pass the fragment instance
     */
    private void updateTitle(final Fragment fragment) {
        // The title is read on the serial background executor, but setTitle is posted back to the
        // main thread. Fragments that aren't AzimovFragment get an empty title.
        ThreadManager.serialManager()
                .execute(() -> {
                    final CharSequence title =
                            fragment instanceof AzimovFragment ? ((AzimovFragment) fragment).getTitle() : "";
                    Util.runOnMainThread(() -> panelView.setTitle(title));
                });
    }

    /**
     * If the left fragment supports back
     *
     */
    private boolean leftFragmentHandlesBack() {
        Fragment left = panelView.getFragment(Side.left);
        return left instanceof AzimovFragment && ((AzimovFragment) left).onBackPressed();
    }

    /**
     * Returns true if the right fragment handles back
     *
     */
    private boolean rightFragmentHandlesBack() {
        Fragment right = panelView.getFragment(Side.right);
        boolean handlesBack = right instanceof AzimovFragment && ((AzimovFragment) right).onBackPressed();

        // handle slave fragment
        if (right instanceof AzimovFragment && !handlesBack && panelView.isSplit() && this.fragmentManager.getBackStackEntryCount() == 0) {
            panelView.setBackVisible(false);

            handlesBack = true;
            Fragment masterFragment = fragmentManager.findFragmentById(R.id.frame_master);
            setPlacement(masterFragment, FragmentPlacement.INDEPENDENT);
        }

        return handlesBack;
    }

    /**
     * Handle the initial route request for set up
     */
    @SuppressLint("CheckResult")
    private void routeInitialRequest() {
        // display the initial replace info
        currentReplaceInfo()
                .subscribeOn(Schedulers.io())
                .subscribe((replaceInfo) -> {
                    // A replace info without a nav still routes, using an empty Nav.
                    Nav nav = replaceInfo.getNav() != null ? replaceInfo.getNav() : new Nav("");

                    Map<String, Object> data = new HashMap<>();
                    // The host activity is wrapped in a WeakReference, so the routing data does
                    // not keep the activity reachable.
                    data.put("currentActivity", new WeakReference<>(panelView.getHostActivity()));

                    // route
                    Product.getInstance()
                            .getAppComponent(RouterComponent.class)
                            .route(nav.toUrlString(true), data, (routingContext) -> {
                                Fragment targetFragment;
                                Nav targetNav;
                                // A finished route supplies the fragment and "rawPath" from the
                                // routing data, and a missing rawPath gives an empty Nav. Any
                                // other state falls back to the replace info's own fragment and
                                // nav.
                                if (routingContext.getState() == RoutingState.Finished.INSTANCE) {
                                    targetFragment = (Fragment) routingContext.getData()
                                            .get("fragment");
                                    Object rawPath = routingContext.getData()
                                            .get("rawPath");
                                    if (rawPath != null) {
                                        targetNav = new Nav(Uri.parse(rawPath.toString()));
                                    } else {
                                        targetNav = new Nav("");
                                    }
                                } else {
                                    targetFragment = replaceInfo.getFragment();
                                    targetNav = replaceInfo.getNav();
                                }

                                // No fragment means nothing is shown. Showing is posted to the
                                // main thread because fragment transactions and views are touched
                                // there.
                                if (targetFragment != null) {
                                    Fragment fragment = targetFragment;
                                    Nav navToTrack = targetNav;

                                    Util.runOnMainThread(() -> showMasterFragment(navToTrack, fragment));
                                }

                                return null;
                            });
                }, throwable -> Log.verbose("DualPanelControllerImpl", "Initial route failed " + throwable));
    }

    /**
     * Returns the current nav from the top fragment or lower fragment
     */
    private Nav getCurrentNav() {
        // Prefers the right fragment's nav when dual mode is allowed and the panel is split, then
        // falls back to the left fragment. It may return null, and trackScreen ignores null.
        Nav nav = null;
        if (canShowDual() && this.panelView.isSplit()) {
            Fragment fragment = this.panelView.getFragment(Side.right);
            if (fragment instanceof AzimovFragment) {
                nav = ((AzimovFragment) fragment).getNav();
            }
        }

        if (nav == null) {
            Fragment fragment = this.panelView.getFragment(Side.left);
            if (fragment instanceof AzimovFragment) {
                nav = ((AzimovFragment) fragment).getNav();
            }
        }
        return nav;
    }

    /**
     * Returns the current replace info
     */
    private Single<ReplaceInfo> currentReplaceInfo() {
        // Without a replace info on the view, one is derived from the navigation menu items.
        // Otherwise the view's own value is wrapped as is.
        ReplaceInfo replaceInfo = this.panelView.getReplaceInfo();
        if (replaceInfo == null) {
            return Product.getInstance()
                    .getAppComponent(NavigationComponent.class)
                    .getNavigationUseCase()
                    .firstElement()
                    .flatMap(NavigationUseCase::getDefaultNavigationItem)
                    .map(item -> new ReplaceInfo(new Nav(item.getUri())))
                    .toSingle(new ReplaceInfo(new Nav("")));
        }

        return Single.just(replaceInfo);
    }

    /**
     * Updates the layout mode
     */
    private void updateLayoutMode() {
        // Dual mode only on a tablet in landscape.
        if (panelView.isTablet() && Util.isTabletLandscape()) {
            layoutMode = LayoutMode.dual;
        } else {
            layoutMode = LayoutMode.single;
        }
    }

    /**
     * Safely unregister the bus
     */
    private void unregisterBusSafely() {
        // Otto throws IllegalArgumentException when unregistering an object that is not
        // registered. Both onRestart and startDualPanelActivity unregister, so a second call must
        // not crash.
        try {
            BusProvider.unregister(this);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Do nothing
        }
    }
    //endregion

    //region DUAL PANEL CONTROLLER

    @Override
    public boolean canShowDual() {
        return layoutMode.equals(LayoutMode.dual);
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
        // track the nav
        trackScreen(getCurrentNav());

        // register for backstack changes
        this.fragmentManager.addOnBackStackChangedListener(this);
    }

    @Override
    public void onStop() {
        // unregister events
        unregisterBusSafely();
        this.fragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    public boolean handleBack() {
        boolean handled = false;

        // In single mode a back stack is popped whole and back is consumed. Otherwise the left
        // fragment is offered back afterwards.
        if (canShowDual()) {
            handled = rightFragmentHandlesBack();
            // The screen is tracked again only when back was consumed and the panel is no longer
            // split.
            if (handled && !this.panelView.isSplit()) {
                trackScreen(getCurrentNav());
            }
        } else {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                handled = true;
            } else {
                handled = false;
            }
        }

        if (!handled) {
            // if the current can't handle back. Try the left instance
            handled = leftFragmentHandlesBack();
        }

        return handled;
    }

    @Override
    public void onBackStackChanged() {
        trackScreen(getCurrentNav());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // register to the bus
        BusProvider.register(this);
    }

    //endregion

    //region HELPERS

    /**
     * Show a slave fragment
     *
     * @param replaceInfo the replace info instance
     */
    private void showSlave(ReplaceInfo replaceInfo) {

        Fragment left = this.panelView.getFragment(Side.left);

        // A slave frame is used only when dual mode is allowed and the left fragment isn't already
        // a SLAVE. Otherwise a new DualPanelActivity is opened.
        boolean isSlave = left instanceof AzimovFragment && ((AzimovFragment) left).getPlacement() == FragmentPlacement.SLAVE;
        if (!isSlave && canShowDual()) {
            // display in a slave fragment
            Fragment fragment = replaceInfo.getFragment();
            if (fragment == null) {
                return;
            }
            setSideArgument(fragment, "slave");

            // In a split panel the slave goes on the back stack only if the replace info is ready.
            // Outside a split, placements are assigned and the screen is tracked here instead.
            boolean addToBackStack = panelView.isSplit();
            replaceFragment(fragment, R.id.frame_slave, addToBackStack && replaceInfo.isReady());
            panelView.setBackVisible(true);
            panelView.showNav(replaceInfo.getNav(), fragment.getClass()
                    .getSimpleName());

            if (!addToBackStack) {
                // set the placement
                setPlacement(fragment, FragmentPlacement.SLAVE);
                setPlacement(fragmentManager.findFragmentById(R.id.frame_master), FragmentPlacement.MASTER);
            }

            if (!addToBackStack && fragment instanceof AzimovFragment) {
                trackScreen(((AzimovFragment) fragment).getNav());
            }
        } else {
            // open the dual panel activity
            startDualPanelActivity(replaceInfo);
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        panelView.hideLoading();
        showMasterFragment(null, fragment);
    }

    /**
     * Opens a path in either a master fragment or starts the dual panel activity
     *
     * @param replaceInfo the replace info instance
     */
    private void openPath(ReplaceInfo replaceInfo) {
        if (this.fragmentManager.isStateSaved()) {
            // can't commit transactions after application state is saved
            return;
        }

        // start the activity. Replace
        final Context context = Controller.getAppContext();
        final Nav nav = replaceInfo.getNav();

        // nav is null. Do nothing
        if (nav == null) {
            return;
        }

        // path opened
        Log.verbose("DualPanelControllerImpl", "Opening path " + nav.toString());

        // try to play as video
        if (YouTubeUtility.playVideo(panelView.getActivity(), nav.getTargetUrl())) {
            return;
        }

        // is an activity
        if (nav.isActivity()) {
            // load from reflection
            Class<?> activityClass = Util.loadClass(nav.getClassName());
            if (activityClass == null) {
                // cant load the indicated class
                return;
            }

            // create the intent
            Intent intent = new Intent(context, activityClass);
            // The context is the application context, and starting an activity from a non-activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {

            // MASTER and INDEPENDENT open a new DualPanelActivity and SLAVE tries the slave frame.
            // A null placement throws NullPointerException at this switch.
            switch (replaceInfo.getPlacement()) {

                case MASTER:
                case INDEPENDENT:
                    // start the dual panel activity
                    startDualPanelActivity(replaceInfo);
                    break;
                case SLAVE:
                    showSlave(replaceInfo);
                    break;
            }
        }
    }

    /**
     * Track a screen for analytics
     *
     * @param nav the menu item
     */
    private void trackScreen(final Nav nav) {
        // Null navs and navs with analytics disabled are skipped. Tracking runs on the disk
        // executor.
        if (nav == null) {
            return;
        }
        if (nav.isAnalyticsEnabled()) {
            ThreadManager.diskManager()
                    .execute(() -> {
                        String itemName = nav.getScreenName();
                        Product.getInstance()
                                .getAnalyticsManager()
                                .trackScreen(new GenericAnalyticScreen(itemName));
                    });
        }
    }

    /**
     * Start the dual panel activity for the replace info.
     *
     * @param replaceInfo the replace info instance
     */
    private void startDualPanelActivity(ReplaceInfo replaceInfo) {
        this.panelView.setDualPanel(true);
        final Activity activity = this.panelView.getActivity();
        Nav nav = replaceInfo.getNav();
        if (nav == null) {
            return;
        }

        // The task is cleared only when the target has a positive serial and the current nav is
        // missing or negative. Example: target 3 with current -1 clears, but with current 0 it
        // doesn't, since 0 is neither above nor below zero.
        boolean hasSerial = nav.getMenuId() > 0;
        Intent intent = new Intent(activity, DualPanelActivity.class);
        intent.putExtra("navigation", nav.toAndroidUri());
        intent.putExtra("menu_item_serial", nav.getMenuId());

        ReplaceInfo currentInfo = this.panelView.getReplaceInfo();
        Nav currentNav = null;
        if (currentInfo != null) {
            currentNav = currentInfo.getNav();
        }

        boolean clearStack = hasSerial && (currentNav == null || currentNav.getMenuId() < 0);
        if (clearStack) {
            // setFlags replaces all flags set earlier, so NO_HISTORY is added only after it and
            // survives.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // A non-retained target is started with NO_HISTORY, so it is removed once the user leaves
        // it.
        if (!replaceInfo.isRetained()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        activity.startActivity(intent);

        // unregister from the bus
        unregisterBusSafely();
    }

    @Override
    public void replace(ReplaceInfo replaceInfo) {
        this.panelView.hideLoading();
        openPath(replaceInfo);
    }

    /**
     * Set the side argument for the fragment
     *
     * @param fragment the fragment instance
     * @param side     the side
     */
    private void setSideArgument(Fragment fragment, String side) {
        // Existing arguments are kept; only the "side" key is written or overwritten.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("side", side);
        fragment.setArguments(args);
    }

    /**
     * Show the master fragment
     *
     * @param nav      action bar nav
     * @param fragment the fragment
     */
    private void showMasterFragment(Nav nav, Fragment fragment) {
        // Can't commit transactions after application state is saved
        if (this.fragmentManager.isStateSaved()) {
            return;
        }
        setSideArgument(fragment, "master");

        // update the fragment
        replaceFragment(fragment, R.id.frame_master, false);

        // update the title
        updateTitle(fragment);
        // show the top navigation min bar
        if (panelView != null) {
            // The nav may be null here, as showFragment passes null.
            panelView.showNav(nav, fragment.getClass()
                    .getSimpleName());
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // A non-null bundle means restoration: only the back button is restored, when dual mode is
        // allowed and the fragment manager check is positive. A null bundle triggers the initial
        // routing.
        if (savedInstanceState != null) {
            // toggle back
            if (canShowDual() && this.fragmentManager.getBackStackEntryCount() > 0) {
                panelView.setBackVisible(true);
            }
        } else {
            // route initial
            routeInitialRequest();
        }
    }

    /**
     * Replace a fragment on the fragment manager
     *
     * @param fragment  the new fragment instance
     * @param id        the id of the view to replace
     * @param backStack adds to backstack
     */
    private void replaceFragment(Fragment fragment, int id, boolean backStack) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.replace(id, fragment, "");
        if (backStack) {
            tr.addToBackStack(null);
        }

        boolean stateSaved = fragmentManager.isStateSaved();
        // Can't commit transactions after application state is saved
        if (stateSaved) {
            tr.commitAllowingStateLoss();
        } else {
            tr.commit();
        }
    }

    /**
     * Set the placement on the fragment
     *
     * @param fragment  the fragment instance
     * @param placement the placement for the tablet side view
     */
    private void setPlacement(Fragment fragment, FragmentPlacement placement) {
        // null and fragments that aren't AzimovFragment are ignored.
        if (fragment instanceof AzimovFragment) {
            ((AzimovFragment) fragment).setPlacement(placement);
        }
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onRestore(Bundle instance) {
        LifeCycleDispatcher.dispatchCreate(this, instance);
    }

    @Override
    public void onSave(Bundle instance) {
        LifeCycleDispatcher.dispatchSaveState(this, instance);
    }

    @Override
    public void onResume() {
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onRestart() {
        LifeCycleDispatcher.dispatchRestart(this);
    }
    //endregion

}
