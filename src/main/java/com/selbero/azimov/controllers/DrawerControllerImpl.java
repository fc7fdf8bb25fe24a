/*
 * Wires a DualPanelActivity's DrawerLayout start drawer and a separate LegacyEndDrawer to the
 * action bar and the otto bus. The start drawer holds a menu view driven by a presenter, a pid
 * header row, a search button and an optional ad. The constructor finds the views, builds the menu
 * view and presenter pair, registers on the bus, creates the ActionBarDrawerToggle, and styles the
 * header and background. Open and close requests arrive as DrawerOpenRequest bus events or from
 * the home button through onMenuItemSelected; those whose index is END or RIGHT go to the end
 * drawer, and the rest go to the layout. When a drawer of the layout settles open or closed, the
 * toggle's callbacks switch the action bar between its open look and its default look, and a
 * closed drawer also notifies the close listener. Fragment back stack changes choose which
 * fragment's initial fragment the end drawer shows.
 */
package com.selbero.azimov.controllers;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.view.DrawerMenuItemPresenter;
import com.pritelor.core.navigation.view.DrawerMenuView;
import com.pritelor.core.view.LegacyEndDrawer;
import com.pritelor.core.view.LegacyEndDrawer.Request;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.ImageUtil.PopulateImageView;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Controls the menu drawers of a DualPanelActivity instance:
 * - the drawer layout with the menu
 * - the end drawer
 */
public class DrawerControllerImpl implements DrawerController {

    //region FIELD ATTRIBUTES
    /**
     * The activity
     */
    private final DualPanelActivity activity;

    /**
     * The drawer layout
     */
    private final DrawerLayout drawerLayout;

    /**
     * Menu view
     */
    private final DrawerMenuView menuView;

    /**
     * Menu presenter
     */
    private final DrawerMenuItemPresenter menuPresenter;

    /**
     * The drawer toggle
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The left drawer container
     */
    private final ViewGroup leftDrawer;

    /**
     * The end drawer
     */
    private final LegacyEndDrawer endDrawer;

    /**
     * Notified when the drawer is closed
     */
    private OnCloseListener closeListener;

    /**
     * Listener for fragment backstack changes, kept so it can be removed again
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;
    //endregion

    //region PUBLIC API

    /**
     * Constructs the instance passing the activity
     *
     * @param activity the activity instance
     */
    public DrawerControllerImpl(DualPanelActivity activity) {
        // Every later lookup uses this activity's views, so its content view with drawer_layout,
        // left_drawer and right_drawer must already be set when the controller is built.
        this.activity = activity;
        // find the drawer layout
        this.drawerLayout = this.activity.findViewById(R.id.drawer_layout);

        // The bar is null when the activity has no support action bar; every bar step below is
        // then skipped, including the custom open button.
        ActionBar bar = this.activity.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
        drawerLayout.addDrawerListener(drawerToggle);

        this.leftDrawer = this.activity.findViewById(R.id.left_drawer);

        this.endDrawer = this.activity.findViewById(R.id.right_drawer);

        // The constructor adds this listener and onCreate removes and re-adds it, so at most one
        // copy stays attached; onDestroy removes it.
        this.activity.getSupportFragmentManager()
                .addOnBackStackChangedListener(backStackListener);
        // With no replace info, the presenter is given a null nav.
        Nav currentNav = activity.getReplaceInfo() == null ? null : activity.getReplaceInfo().getNav();

        // One navigation component from the Product singleton is shared by the view and the
        // presenter.
        NavigationComponent navigationComponent = Product.getInstance().getAppComponent(NavigationComponent.class);
        this.menuView = new DrawerMenuView(navigationComponent, this.activity, this.leftDrawer);
        this.menuPresenter = new DrawerMenuItemPresenter(navigationComponent, currentNav);

        // The view is attached before refreshHeader runs initDrawerItems; onCreate repeats the
        // attach and the refresh in the same order.
        this.menuPresenter.attachView(menuView);

        // The controller starts with the end drawer closed; the layout's start drawer is not
        // touched here.
        closeDrawer();
        // From here the bus can deliver DrawerOpenRequest events to onDrawerOpenRequest; onStop
        // unregisters and onStart registers again.
        BusProvider.register(this);

        // drawerToggle is null until this call. onConfigurationChanged, syncToggleState and
        // onMenuItemSelected dereference it without a check.
        this.createDrawerToggle();
        // Reads the pid text colour and fills the header row before the presenter builds the menu
        // items.
        refreshHeader();
        this.setupBackground();

        // add the open button
        this.addOpenButton(bar);
        this.setupSearchButton();

        // Posted to the main looper, so this check runs after the constructor and the rest of the
        // activity's current setup have finished. The open-state action bar is applied only when
        // isDrawerOpen(START) returns true.
        drawerLayout.post(() -> {
            if (this.isDrawerOpen(Gravity.START)) {
                setupOpenActionBar();
            }
        });

        //show the side menu ad
        showAd();
    }

    //region HELPERS

    private void closeDrawer() {
        // This sends a close request only to the end drawer, through sendDrawerRequest; the
        // DrawerLayout's start drawer is not closed here.
        sendDrawerRequest(DrawerOpenRequest.RequestType.close);
    }

    private void showAd() {
        // The ad is shown only when the config enables it and the layout has an img_ad view;
        // otherwise the view keeps its layout visibility.
        if (CONFIG.hasSideMenuAd()) {
            ImageView imgSideMenuAd = activity.findViewById(R.id.img_ad);
            if (imgSideMenuAd != null) {
                imgSideMenuAd.setImageResource(R.drawable.side_menu_ad);
                imgSideMenuAd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the active action bar
     *
     */
    @Nullable
    private ActionBar getActionBar() {
        return activity.getSupportActionBar();
    }

    /**
     * Create the drawer toggle
     */
    private void createDrawerToggle() {
        // The two strings are the open and close descriptions the toggle gives the home button;
        // the overrides below tie drawer state to the look of the action bar.
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.string.open,
                R.string.close) {

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // The keyboard is hidden only when the toggle consumed the item, that is, when the
                // home button toggled the drawer.
                boolean handled = super.onOptionsItemSelected(item);
                if (handled) {
                    Util.hideKeyboard(activity, leftDrawer);
                }

                return handled;
            }

            // When a drawer settles closed, resetActionBar restores the default bar and calls the
            // close listener.
            @Override
            public void onDrawerClosed(View drawerView) {
                // Called when a drawer has settled in a completely closed state.
                resetActionBar();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Called when a drawer has settled in a completely open state.
                setupOpenActionBar();
            }
        };
        // Without this registration the overrides above never run; onCreate removes and re-adds
        // this same toggle, and onDestroy removes it.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * @param bar the bar
     */
    private void addOpenButton(ActionBar bar) {
        if (bar != null) {
            ActionBar.LayoutParams params =
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.START);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // It is inflated with a null parent, so the root's XML layout params are dropped and
            // the MATCH_PARENT, start-gravity params passed to setCustomView size it instead.
            View openButton = inflater.inflate(R.layout.actionbar_open, null);
            bar.setCustomView(openButton, params);
        }
    }

    /**
     * Setup the search button
     */
    private void setupSearchButton() {
        if (CONFIG.showSideMenuSearch()) {
            ImageView imgSearch = activity.findViewById(R.id.iv_search);
            if (imgSearch != null) {
                // A null theme drawable keeps whatever image the layout gave iv_search; the view
                // is made visible either way.
                Drawable icSearch = Theme.loadDrawable("side_menu_search", true);
                if (icSearch != null) {
                    imgSearch.setImageDrawable(icSearch);
                }
                imgSearch.setVisibility(View.VISIBLE);
                imgSearch.setOnClickListener(v -> ReplaceInfoUtil.handleNav(new Nav("/search")));
            }
        }
    }

    /**
     * Reset the action bar to the default values
     */
    private void resetActionBar() {
        // With no action bar there is nothing to restore, and in that case the close listener is
        // not called either.
        ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        // Built from the application context with only a default resource, unlike the named
        // drawable that setupOpenActionBar uses.
        DrawableBuilder background = DrawableBuilder.of(activity.getApplicationContext());
        background.setDefaultRes(R.drawable.actionbar_bg);
        bar.setBackgroundDrawable(background.build());
        activity.setActionBarIcon(R.drawable.action_bar_icon);
        // Invalidating makes the activity rebuild its options menu for the closed state;
        // setupOpenActionBar does the same for the open state.
        activity.supportInvalidateOptionsMenu();

        bar.setDisplayShowTitleEnabled(true);
        // Turning the title on and the custom open button off is the reverse of
        // setupOpenActionBar.
        bar.setDisplayShowCustomEnabled(false);

        // closeListener has no default value, so setOnCloseListener must be called before any
        // drawer can settle closed and before closeStartDrawer runs.
        this.closeListener.onClose();
    }

    /**
     * Setup the arrow for the sliding menu
     */
    private void setupOpenActionBar() {
        // Start gravity is used unless isDrawerOpen(START) returns true; then END is used and the
        // end drawer is sent a close request first.
        int navigationGravity = GravityCompat.START;
        if (isDrawerOpen(GravityCompat.START)) {
            navigationGravity = GravityCompat.END;
        }

        // For example, when this runs while START is open, the gravity becomes END, the end drawer
        // gets a close request, and the layout's END drawer is closed below if it is open.
        if (navigationGravity == GravityCompat.END) {
            sendDrawerRequest(DrawerOpenRequest.RequestType.close);
        }

        if (isDrawerOpen(navigationGravity)) {
            drawerLayout.closeDrawer(navigationGravity);
        }

        ActionBar bar = getActionBar();
        if (bar != null) {
            // A null themed background leaves the current background in place.
            Drawable bg = DrawableBuilder.fromName("actionbar_open_bg")
                    .build();
            if (bg != null) {
                bar.setBackgroundDrawable(bg);
            }

            // Falls back to the app's own action bar icon when the theme has no open logo.
            Drawable logo = Theme.loadDrawable("actionbar_open_logo", true);
            if (logo == null) {
                logo = ContextCompat.getDrawable(activity, R.drawable.action_bar_icon);
            }

            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);

            // position the open arrow
            ImageView imgOpen = bar.getCustomView()
                    .findViewById(R.id.img_open);
            // If the custom view has no img_open, the open button layout is set again and looked
            // up once more; imgOpen is then used without another check, so actionbar_open must
            // contain img_open.
            if (imgOpen == null) {
                addOpenButton(bar);
                imgOpen = bar.getCustomView()
                        .findViewById(R.id.img_open);
            }
            imgOpen.setImageDrawable(logo);
        }
        activity.supportInvalidateOptionsMenu();
    }

    private void refreshHeader() {
        int pidTextColor = Theme.getColor(activity, R.color.menudrawer_pid_textColor);
        // set the pid row
        setupPidRow(pidTextColor);

        // Menu items are rebuilt after the header on every refresh, which happens in the
        // constructor and in onCreate.
        menuPresenter.initDrawerItems();
    }

    /**
     * Set the background for the drawer
     */
    private void setupBackground() {
        // Uses the application context, while the builders in the pid row use the activity.
        DrawableBuilder drawableBuilder = DrawableBuilder.of(Controller.getAppContext());
        drawableBuilder.setDefaultRes(R.color.menudrawer_bg);
        Drawable menuBackground = drawableBuilder.build();
        Reflect.setBackground(leftDrawer, menuBackground);
    }
    //endregion

    //endregion

    //region DRAWER CONTROLLER

    @Override
    public void closeStartDrawer() {
        // The close listener is reached either way. Closing an open start drawer calls it from
        // onDrawerClosed through resetActionBar once the drawer settles, if an action bar exists;
        // otherwise it is called at once.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            closeListener.onClose();
        }
    }

    @Override
    public void onStop() {
        // Pairs with onStart, so bus events are not delivered while the controller is stopped.
        BusProvider.unregister(this);
    }

    @Override
    public boolean handleBack() {
        // isDrawerVisible is also true while a drawer is only partly shown, so back closes a
        // drawer in the middle of a drag. START is checked first, so when both drawers are visible
        // only START closes on this press.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

            return true;
        } else if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);

            return true;
        }

        // Returning false lets the caller handle back itself.
        return false;
    }

    @Override
    public void onCreate() {
        // Removing before adding keeps exactly one toggle and one back stack listener registered,
        // even after the constructor has added them or when onCreate runs more than once.
        this.drawerLayout.removeDrawerListener(this.drawerToggle);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // register for changes to fragment backstack
        this.activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        this.activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Reattaches the view that onDestroy detached.
        this.menuPresenter.attachView(this.menuView);

        refreshHeader();
    }

    /**
     * Called when the fragment backstack changes
     */
    public void onBackStackChanged() {
        // For example, with a left fragment present and the dual panel open, the right fragment's
        // initial fragment goes to the end drawer. With no left fragment or a single panel, the
        // left fragment is used; if it is null, showSideFragment ignores it.
        Fragment leftFragment = activity.getFragment(Side.left);
        Fragment rightFragment = activity.getFragment(Side.right);
        showSideFragment(leftFragment != null && this.activity.isDualPanelOpen() ? rightFragment : leftFragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the configuration to the toggle that the constructor created.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handles a DrawerOpenRequest from the otto bus
     *
     * @param request the OpenDrawerRequest object
     */
    @Subscribe
    public void onDrawerOpenRequest(DrawerOpenRequest request) {
        int index = request.index;
        // Both END and the absolute RIGHT send the request to the LegacyEndDrawer; every other
        // index, START included, is treated as a DrawerLayout gravity.
        if (index == Gravity.END || index == Gravity.RIGHT) {
            sendDrawerRequest(request.requestType);
        } else {
            applyOpenRequest(request);
        }
    }

    @Override
    public void syncToggleState() {
        // Brings the toggle's home indicator in line with the current open or closed state of the
        // drawer.
        this.drawerToggle.syncState();
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
    }

    /**
     * Apply open/close/toggle request to the drawer and set its lock mode
     *
     * @param request the event object
     */
    private void applyOpenRequest(final DrawerOpenRequest request) {
        // get the needed request
        boolean shouldClose = true;
        // Any request type other than open or toggle, such as close, keeps shouldClose true.
        switch (request.requestType) {
            case open:
                shouldClose = false;
                break;
            case toggle:
                // For example, toggle on an open START drawer gives shouldClose true and closes
                // it; on a closed drawer it gives false and opens it.
                shouldClose = drawerLayout.isDrawerOpen(request.index);
                break;
            default:
                break;
        }
        // close or open the drawer
        if (shouldClose) {
            drawerLayout.closeDrawer(request.index);
        } else {
            drawerLayout.openDrawer(request.index);
        }
        // The lock mode is posted, so it is applied after the open/close call above. Animated
        // close requests end LOCKED_CLOSED and all others end UNLOCKED.
        final boolean lockClosed = request.animated && shouldClose;
        drawerLayout.post(() -> {
            if (lockClosed) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, request.index);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, request.index);
            }
        });
    }

    @Override
    public void setOnCloseListener(OnCloseListener closeListener) {
        // Must be set before resetActionBar or closeStartDrawer call onClose.
        this.closeListener = closeListener;
    }


    @Override
    public boolean isDrawerOpen(int gravity) {
        return drawerLayout.isDrawerOpen(gravity);
    }

    @Override
    public void replaceFragment(ReplaceInfo info) {
        // A null info, or an info without a fragment, leaves the end drawer unchanged.
        if (info == null) {
            return;
        }

        Fragment fragment = info.getFragment();
        if (fragment != null) {
            showSideFragment(fragment);
        }
    }
    //endregion

    //region HELPERS

    /**
     * Display the initial fragment of the given fragment in the end drawer
     *
     * @param fragment fragment to display
     */
    private void showSideFragment(Fragment fragment) {
        // A null fragment or one that is not an AzimovFragment leaves the end drawer as it is; an
        // AzimovFragment with no initial fragment hides it.
        if (fragment instanceof AzimovFragment) {
            Fragment initialFragment = ((AzimovFragment) fragment).getInitialFragment();
            if (initialFragment != null) {
                endDrawer.show(this.activity.getSupportFragmentManager(), initialFragment);
            } else {
                endDrawer.hide(this.activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * Setup the pid row
     */
    private void setupPidRow(int pidSelectedTextColor) {

        // pidView is used without a check only when the picker is enabled, so in that case the
        // layout must have row_menudrawer_pid.
        View pidView = activity.findViewById(R.id.row_menudrawer_pid);
        if (CONFIG.multiDbPickerEnabled()) {
            pidView.setVisibility(View.VISIBLE);
            // Tapping the row calls restartApp on a new MultiEventPicker for this activity.
            pidView.setOnClickListener(v -> new MultiEventPicker(activity).restartApp());

            Drawable homeDrawable = Theme.resolveDrawable(activity, R.drawable.menudrawer_home_icon);
            ImageView imgHome = pidView.findViewById(R.id.menudrawer_home_icon);
            imgHome.setImageDrawable(homeDrawable);

            TextView pidName = pidView.findViewById(R.id.menudrawer_pid);
            pidName.setTextColor(pidSelectedTextColor);

            // set the divider
            View divider = pidView.findViewById(R.id.divider);
            DrawableBuilder dividerDrawableBuilder = DrawableBuilder.of(activity);
            dividerDrawableBuilder.setDefaultRes(R.color.menudrawer_divider);
            Reflect.setBackground(divider, dividerDrawableBuilder.build());

            DrawableBuilder drawableBuilder = DrawableBuilder.of(activity);
            drawableBuilder.setDefaultRes(R.drawable.placeholder_generic);
            Drawable placeholderDrawable = drawableBuilder.build();

            ImageView pidIcon = pidView.findViewById(R.id.menudrawer_pid_icon);
            // With the icon enabled, the thumbnail is looked up under picture_thumb for the
            // current database name, and the generic placeholder is set on the loader.
            if (CONFIG.showSideMenuPidIcon()) {
                // set the image for the db
                PopulateImageView population = PopulateImageView.create(
                        pidIcon,
                        CachePidTable.getInstance(activity).getStringFromPid(Model.getDbName(), "picture_thumb"));
                population.setPlaceholder(placeholderDrawable);
                population.load();
            } else {
                pidIcon.setVisibility(View.GONE);
            }

            // This is the same menudrawer_pid view as pidName above; its text is set here after
            // its colour.
            TextView pidTextView = pidView.findViewById(R.id.menudrawer_pid);
            pidTextView.setText(INFO.getPidName());

            DrawableBuilder drawableBuilderPid = DrawableBuilder.of(activity);
            drawableBuilderPid.addKey("menudrawer_pid_bg");
            drawableBuilderPid.setDefaultRes(R.color.menudrawer_pid_bg);
            // The row background is built from the menudrawer_pid_bg key together with the default
            // colour resource.
            Reflect.setBackground(pidView, drawableBuilderPid.build());
        }
    }

    /**
     * Create a request for the drawer on the right
     */
    private void sendDrawerRequest(DrawerOpenRequest.RequestType requestType) {

        Request request;
        // Maps the bus enum to the end drawer's own Request. A value with no case throws
        // IllegalStateException, and a null type throws NullPointerException from the switch.
        switch (requestType) {
            case close:
                request = Request.Close;
                break;
            case open:
                request = Request.Open;
                break;
            case toggle:
                request = Request.Toggle;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestType);
        }
        this.endDrawer.handleRequest(request);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // When the toggle handles the item (the home button) and the end drawer is visible, the
        // end drawer also gets a close request; returning true tells the activity the item is
        // consumed.
        if (drawerToggle.onOptionsItemSelected(item)) {
            if (endDrawer.getVisibility() == View.VISIBLE) {
                closeDrawer();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The lifecycle callbacks from here down delegate to LifeCycleDispatcher; onSave and
        // onSaveInstanceState both reach dispatchSaveState.
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors setup: it releases the menu view, closes the start drawer, detaches the
        // presenter, then drops the toggle and back stack listeners; bus unregistration is left to
        // onStop.
        menuView.release();
        drawerLayout.closeDrawer(GravityCompat.START);
        menuPresenter.detachView();
        drawerLayout.removeDrawerListener(drawerToggle);
        activity.getSupportFragmentManager()
                .removeOnBackStackChangedListener(backStackListener);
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
    public void onRestart() {
        LifeCycleDispatcher.dispatchRestart(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    //endregion

}
