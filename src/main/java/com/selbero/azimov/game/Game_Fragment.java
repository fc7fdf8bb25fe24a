/*
 * Shows the game screen: a pager of tabs from GameApi, a header fragment, a floating add menu for
 * entering codes, and a bottom bar with rules, code entry and leaderboard items. onViewCreated
 * loads the tabs before the base view setup, because createPagerAdapter reads them. It builds the
 * header, menu and bar, then registers on the event bus. Login, profile and tab-list events then
 * rebuild or swap the content, until onDestroyView unregisters. Whether a sync account exists
 * decides if the add menu, bottom bar and real tabs appear at all.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.helper.BottomSheetRequestHelper;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

public class Game_Fragment extends AbsTabsPager_F {

    /**
     * Set in createPagerAdapter; onGameTabsUpdated uses it, so the adapter must exist before that
     * event arrives.
     */
    private GameTabsPagerAdapter gameTabsAdapter;

    private ArrayList<GameTab> tabs;

    /**
     * Checks and explains the camera permission used by the code scanner.
     */
    private DangerousPermissionHelper permissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private GameCodeDialog codeDialog = new GameCodeDialog();

    /**
     * Each theme color is applied only when the theme resolves one. Any reflection failure is
     * logged, and the menu keeps its own color.
     */
    private void styleAddMenu(FloatingActionsMenu menu) {
        Theme.GetColor bg = Theme.GetColor.of(getActivity());
        bg.setDefaultRes(R.color.game_add_menu_bgColor);
        Integer colorNormal = bg.asInteger();
        if (colorNormal != null) {
            try {
                // the menu exposes no setter for its add button colors
                Field field = menu.getClass().getDeclaredField("mAddButtonColorNormal");
                field.setAccessible(true);
                field.setInt(menu, colorNormal);
            } catch (Exception ex) {
                Log.logObjectWithThrowable(this, Log.getCallerMethodName(), ex);
            }
        }

        Theme.GetColor bgPressed = Theme.GetColor.of(getActivity());
        bgPressed.setDefaultRes(R.color.game_add_menu_bgColor_pressed);
        Integer bgColor = bgPressed.asInteger();
        if (bgColor != null) {
            try {
                Field field = menu.getClass().getDeclaredField("mAddButtonColorPressed");
                field.setAccessible(true);
                field.setInt(menu, bgColor);
            } catch (Exception ex) {
                Log.logObjectWithThrowable(this, Log.getCallerMethodName(), ex);
            }
        }
    }

    /**
     * Requires the leaderboard to be enabled in config, and then either the force flag or the
     * attendee_list permission.
     */
    private boolean isLeaderboardAllowed() {
        return CONFIG.actionsEnableLeaderboard()
                && (CONFIG.actionsForceLeaderboardEnabled()
                || Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list));
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().hasSyncAccount();
    }

    /**
     * The menu appears only when the scan button is on main, not in the bottom bar, and the user
     * is logged in. setupBottomBar adds its code item only when the button is in the bottom bar,
     * so the two never show together.
     */
    private void setupAddMenu(View view) {
        boolean showAddMenu = CONFIG.actionsShowScanButtonOnMain()
                && !CONFIG.actionsShowScanButtonInBottomBar()
                && isLoggedIn();

        FloatingActionsMenu addMenu = (FloatingActionsMenu) view.findViewById(R.id.game_add_menu_btn);
        addMenu.setVisibility(showAddMenu ? View.VISIBLE : View.GONE);
        // Styling and listeners are applied even when the menu is hidden, so they are ready if a
        // later reload shows it.
        styleAddMenu(addMenu);

        View rootView = addMenu.findViewById(R.id.fab_expand_menu_button);
        applyFabColors(rootView);

        JSONArray array;
        // With exactly one configured input method, the expand button acts at once instead of
        // opening the menu. For example, ["scan"] opens the scanner, and any unknown single value
        // shows a toast. A null or empty config, or two or more methods, falls through to the
        // expanded menu with both buttons.
        if ((array = CONFIG.gameCodeInputMethods()) != null && array.length() == 1) {
            String method = array.optString(0);
            if ("manual".equals(method)) {
                rootView.setOnClickListener(
                        v -> codeDialog.showCodeEditBox(getContext()));
            } else if ("scan".equals(method)) {
                rootView.setOnClickListener(
                        v -> codeDialog.showCodeScanner());
            } else {
                rootView.setOnClickListener(
                        v -> AlertUtil.newToastBuilder().setText(R.string.game_no_input_methods).show());
            }

        } else {
            View scanner = view.findViewById(R.id.game_add_scan_btn);
            applyFabColors(scanner);
            scanner.setOnClickListener(v -> {
                // Collapses the menu before opening the scanner, so the expanded buttons do not
                // stay open behind it.
                addMenu.collapse();
                codeDialog.showCodeScanner();
            });

            FloatingActionButton manual = (FloatingActionButton) view.findViewById(R.id.game_add_manual_btn);
            applyFabColors(manual);
            manual.setOnClickListener(v -> {
                addMenu.collapse();
                codeDialog.showCodeEditBox(getContext());
            });
        }
    }

    private void setupBottomBar(View view) {
        BottomBarView bottomBarView = BottomBarUtil.findBottomBar(view, R.id.bbv_bottom_bar);

        // Layouts without a bottom bar skip all bar setup.
        if (bottomBarView == null) {
            return;
        }

        // Clears old items first, because reloadTabs calls this again and would otherwise add each
        // item twice.
        bottomBarView.removeAllItems();

        // Logged out, the bar is hidden and left empty.
        if (!isLoggedIn()) {
            bottomBarView.setVisibility(View.GONE);
            return;
        } else {
            bottomBarView.setVisibility(View.VISIBLE);
        }

        bottomBarView.applyTheme();


        if (CONFIG.actionsEnableRules()) { // rules
            BarItem.BarItemBuilder rulesBuilder = new BarItem.BarItemBuilder(getString(R.string.game_rules),
                    null);
            rulesBuilder.setOnClickListener(v -> ReplaceInfoUtil.handleNav(
                    new Nav("/game_rules")
            ));
            rulesBuilder.setBar(bottomBarView);
            rulesBuilder.build();
        }

        if (CONFIG.actionsShowScanButtonInBottomBar() && CONFIG.actionsShowScanButtonOnMain()) {
            BarItem.BarItemBuilder barItemBuilder = new BarItem.BarItemBuilder(getString(R.string.game_enter_button_title),
                    requireContext().getDrawable(R.drawable.game_add_button));
            barItemBuilder.setOnClickListener(v -> {
                codeDialog.showCodeOptions(requireContext(), permissionHelper, this);
            });
            barItemBuilder.setColor(Theme.getColor(requireContext(), R.color.colorAccent));
            barItemBuilder.setBar(bottomBarView);
            barItemBuilder.build();
        }

        if (isLeaderboardAllowed()) {
            BarItem.BarItemBuilder leaderboardBuilder = new BarItem.BarItemBuilder(
                    getString(R.string.game_leaderboard),
                    null);
            leaderboardBuilder.setOnClickListener(v -> {
                // Opt-in is checked again at tap time, because it can change after the bar was
                // built. Without it, the user is asked for access instead of navigating.
                if (CONFIG.actionsForceLeaderboardEnabled() || AttendeeApi.getInstance().isAttendeeListOptIn()) {
                    ReplaceInfoUtil.handleNav(
                            new Nav("/leaderboard")
                    );
                } else {
                    requestLeaderboardAccess();
                }
            });
            leaderboardBuilder.setBar(bottomBarView);
            leaderboardBuilder.build();
        }

    }

    /**
     * Does nothing when the fragment has no view, for example when a bus event arrives outside the
     * view's lifetime. Otherwise it reloads the tabs and rebuilds the pager, menu and bar for the
     * new login state.
     */
    private void reloadTabs() {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        this.tabs = GameApi.getInstance().loadTabs();
        setupPager(rootView);
        setupAddMenu(rootView);
        setupBottomBar(rootView);
    }

    /**
     * Stores the answer as the inverse opt-out flag and updates the setting. It then navigates
     * only if opt-in holds once that update completes.
     */
    private void requestLeaderboardAccess() {
        new BottomSheetRequestHelper().showRequestSheet(
                SEMANTICS.noPermissionMessage(),
                this,
                granted -> {
                    Sync.setAttendeeListOptOut(!granted);
                    Settings_Fragment.updateAttendeeOptIn(granted, () -> {
                        if (AttendeeApi.getInstance().isAttendeeListOptIn()) {
                            ReplaceInfoUtil.handleNav(Nav.getNavCopy("/leaderboard"));
                        }
                    });
                }
        );
    }

    /**
     * Views that are not FloatingActionButton, including null, are left untouched.
     */
    private void applyFabColors(View expandButton) {
        if (expandButton instanceof FloatingActionButton) {
            FloatingActionButton fab = (FloatingActionButton) expandButton;

            Theme.GetColor bg = Theme.GetColor.of(getActivity());
            bg.setDefaultRes(R.color.game_add_menu_bgColor);
            Integer colorNormal = bg.asInteger();
            if (colorNormal != null) {
                fab.setColorNormal(colorNormal);
            }

            Theme.GetColor bgPressed = Theme.GetColor.of(getActivity());
            bgPressed.setDefaultRes(R.color.game_add_menu_bgColor_pressed);
            Integer bgColor = bgPressed.asInteger();
            if (bgColor != null) {
                fab.setColorPressed(bgColor);
            }
        }
    }


    @Override
    protected PagerAdapter createPagerAdapter() {
        // Hands the current tabs field to the adapter, so the tabs must be loaded before this
        // runs.
        gameTabsAdapter = new GameTabsPagerAdapter(getChildFragmentManager(), tabs);
        return gameTabsAdapter;
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
        reloadTabs();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated updated) {
        reloadTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, so no reload is triggered on a destroyed view.
        BusProvider.unregister(this);

        super.onDestroyView();
    }

    @Subscribe
    public void onGameTabsUpdated(OnGameTabsUpdated onGameTabsUpdated) {
        ArrayList<GameTab> tabs = onGameTabsUpdated.getTabs();
        gameTabsAdapter.setTabs(tabs);
        // The tab strip shows only with two or more tabs; a single tab hides it.
        tabStrip.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        tabStrip.notifyDataSetChanged();
        gameTabsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request code of the camera permission request
        if (requestCode == 8) {
            // If granted, the scanner opens; otherwise the rationale for the denied permission is
            // shown.
            if (permissionHelper.allGranted(grantResults)) {
                codeDialog.showCodeScanner();
            } else {
                permissionHelper.showAllRationale(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending code stored under this key is added once. The key is then removed even when it
        // is empty, so the next resume does not add it again.
        String addCode = Prefs.getDefault().getString("pref_scanner_code", "");
        if (Util.isNotEmpty(addCode)) {
            new GameCodeHelper().addCode(addCode);
        }
        Prefs.getDefault().remove("pref_scanner_code");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaded before super.onViewCreated, because createPagerAdapter reads this field.
        tabs = GameApi.getInstance().loadTabs();
        super.onViewCreated(view, savedInstanceState);

        GameHeader_F header = new GameHeader_F();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses replace rather than add, so the header slot holds a single header fragment.
        transaction.replace(R.id.game_header, header);
        transaction.commit();

        setupAddMenu(view);
        setupBottomBar(view);

        // Records the bluetooth action each time the view is created, but only when logged in with
        // bluetooth on.
        if (isLoggedIn() && Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isBluetoothEnabled()) {
            GameApi.getInstance().trackAction(GameActionType.ENABLE_BLUETOOTH);
        }

        // Registered last, so events only arrive after the pager, menu and bar exist.
        BusProvider.register(this);
    }
}
