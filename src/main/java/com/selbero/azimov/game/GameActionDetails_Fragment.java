/*
 * Detail screen for one game action. It finds the action by the navigation serial key, draws its
 * picture, points, label, description, visible children and usage badge, and redraws whenever an
 * OnGameTabUpdated event brings a changed version of that action. Menu, bottom bar and code entry
 * follow configuration: a share item appears only when the action has user data, and rules, scan
 * and leaderboard bar items each depend on CONFIG flags. Code entry goes through a camera
 * permission check before the scanner opens, and a scanned code left in preferences is collected
 * in onResume and then cleared.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.BottomBarView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * A screen for showing details about an action.
 */
public class GameActionDetails_Fragment extends Azimov_F {

    private ImageView pictureView;
    private TextView valuePointsView;
    private TextView labelView;
    private TextView descriptionView;
    private RecyclerView childrenList;
    private TextView countBadgeView;
    private BottomBarView bottomBar;
    private GameActionRecyclerAdapter adapter;
    private GameAction action;

    /**
     * Shared with the code dialog and the permission callback below, so the same helper that asked
     * for camera access also handles the result.
     */
    private final DangerousPermissionHelper permissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private final GameCodeDialog codeDialog = new GameCodeDialog();
    private final GameCodeHelper codeHelper = new GameCodeHelper();

    public GameActionDetails_Fragment() {
    }

    /**
     * Drawing is skipped when there is no activity, when the new action is null (for example, a
     * missing key in an update), or when it equals the current one by value. Equal updates
     * therefore cause no redraw and no menu rebuild.
     */
    private void showAction(GameAction action) {
        final Activity activity = getActivity();
        if (activity == null || action == null || action.equals(this.action)) {
            return;
        }
        this.action = action;

        // the users action is updated, we need to call invalidateOptionsMenu() so that onCreateOptionsMenu
        // will be called again (we update the menu in onCreateOptionsMenu() depending on action.getUser()).
        activity.invalidateOptionsMenu();

        ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.create(pictureView, action.getPictureUrl());
        populator.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC);
        populator.load();

        Integer pointCount = action.getValue();
        // Shown only for a positive value when the config allows it; for 1 point the plural
        // resource picks its singular form, and the same number fills the placeholder.
        if (pointCount != null && pointCount > 0 && CONFIG.actionsShowPointsOnDetail()) {
            Resources resources = requireContext().getResources();
            String valuePointsText = resources.getQuantityString(R.plurals.game_action_details_value_points, pointCount, pointCount);
            valuePointsView.setText(valuePointsText);
            valuePointsView.setVisibility(View.VISIBLE);
        } else {
            valuePointsView.setVisibility(View.GONE);
        }

        labelView.setText(action.getLabel());
        ViewUtil.setLinkifiedText(action.getDesc(), descriptionView);

        ArrayList<GameAction> children = action.getVisibleChildren();

        // With no visible children the list is only hidden, and the adapter keeps whatever items
        // it had before.
        if (children != null && !children.isEmpty()) {
            adapter.setItems(children);
            childrenList.setVisibility(View.VISIBLE);
        }
        else {
            childrenList.setVisibility(View.GONE);
        }


        String countText = action.getUsageText();
        if (Util.isNotEmpty(countText)) {
            countBadgeView.setText(countText);
            countBadgeView.setVisibility(View.VISIBLE);
        }
        else {
            countBadgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Two columns when the screen is landscape in a single placement, otherwise four.
     */
    private int getSpanCount() {
        if (Util.isLandscapeSingle(getActivity(), getPlacement())) {
            return 2;
        }

        return 4;
    }

    private void setupBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.applyTheme();

        // Bar items are added in the order rules, scan, leaderboard, and each is included only if
        // its config flag is on.
        if (CONFIG.actionsEnableRules()) {
            new BarItem.BarItemBuilder(getString(R.string.game_rules), null)
                .setOnClickListener(v -> {
                    ReplaceInfoUtil.handleNav(new Nav("/game_rules"));
                })
                .setBar(bottomBar)
                .build();
        }

        // The scan button needs both the bottom-bar flag and the on-detail flag; it is shown as an
        // icon with its label hidden.
        if (CONFIG.actionsShowScanButtonInBottomBar() && CONFIG.actionsShowScanButtonOnDetail()) {
            BarItem.BarItemBuilder builder;
            builder = new BarItem.BarItemBuilder(getString(R.string.game_enter_button_title), requireContext().getDrawable(R.drawable.game_add_button));
            // The dialog receives the permission helper and this fragment, so the camera
            // permission result comes back to onRequestPermissionsResult here.
            builder.setOnClickListener(v -> codeDialog.showCodeOptions(requireContext(), permissionHelper, this));
            builder.setBar(bottomBar);
            builder.hideLabel();
            builder.build();
        }

        if (CONFIG.actionsEnableLeaderboard()) {
            BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(getString(R.string.game_leaderboard), null);
            builder.setOnClickListener(v -> {
                ReplaceInfoUtil.handleNav(new Nav("/leaderboard"));
            });
            builder.setBar(bottomBar);
            builder.build();
        }
    }


    @Override
    protected boolean hasThemedBackground() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // only show the share menu item if the action has user data
        if (action != null && action.hasUser()) {
            // The share text replaces {:label:} with the action label and {:INFO_event_name:} with
            // the event name; if the provider is not a ShareActionProvider, the item is inflated
            // without a share intent.
            inflater.inflate(R.menu.share_menu, menu);
            MenuItem item = menu.findItem(R.id.menu_item_share);
            ActionProvider provider = MenuItemCompat.getActionProvider(item);
            String data = SEMANTICS.gameRewardGeneralShareMessage()
                .replace("{:label:}", action.getLabel())
                .replace("{:INFO_event_name:}", INFO.getEventName());

            if (provider instanceof ShareActionProvider) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) provider;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, data);
                intent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
                intent.setType("text/plain");
                shareActionProvider.setShareIntent(intent);
            }
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_action_details, container, false);
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Subscribe()
    public void onGameTabUpdated(OnGameTabUpdated event) {
        // Updates arriving before an action is set, or from a tab that is not an actions tab, are
        // ignored.
        if (action == null) {
            return;
        }

        GameTab tab = event.getTab();

        if (!(tab instanceof GameTabActions)) {
            return;
        }

        GameTabActions actionsTab = (GameTabActions) tab;
        // Looks the current action up by key in the updated tab; a key that is absent gives null,
        // which showAction ignores.
        GameAction updatedAction = actionsTab.getActionsByKey().get(action.getKey());
        showAction(updatedAction);
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NotNull String[] permissions,
        @NotNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 8 is handled. When every permission is granted the scanner opens;
        // otherwise the denial goes to the permission helper along with the activity.
        if (requestCode == 8) {
            if (permissionHelper.allGranted(grantResults)) {
                codeDialog.showCodeScanner();
            } else {
                permissionHelper.handleResult(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // get the scanned code from the preferences
        String qrCode = Prefs.getDefault().getString("pref_scanner_code", "");

        if (Util.isNotEmpty(qrCode)) {
            // A code the scanner stored while this screen was away is handed to the code helper
            // when the user returns.
            codeHelper.addCode(qrCode);
        }

        // clear the scanned code
        Prefs.getDefault().remove("pref_scanner_code");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pictureView = view.findViewById(R.id.game_action_details_picture);
        valuePointsView = view.findViewById(R.id.game_action_details_value_points);
        labelView = view.findViewById(R.id.game_action_details_label);
        descriptionView = view.findViewById(R.id.game_action_details_description);
        childrenList = view.findViewById(R.id.rv_game_action_details_children);
        countBadgeView = view.findViewById(R.id.game_action_details_count_badge);
        bottomBar = BottomBarUtil.findBottomBar(view, R.id.bbv_bottom_bar);
        adapter = new GameActionRecyclerAdapter(new ArrayList<>());

        childrenList.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        childrenList.setAdapter(adapter);

        // Tapping a child navigates to "/game_action" with the child's key as the serial, the same
        // field this method reads below to find an action.
        adapter.setOnActionClickListener(child -> {
            Nav n = new Nav("/game_action");
            n.setSerial(child.getKey());
            ReplaceInfoUtil.handleNav(n);
        });

        int valuePointsColor = Theme.GetColor.of(getActivity())
            .setDefaultRes(R.color.game_action_details_value_points)
            .resolveColor();

        int countBadgeBgColor = Theme.GetColor.of(getContext())
            .setDefaultRes(R.color.game_action_count_badge_bgColor)
            .resolveColor();

        int countBadgeTextColor = Theme.GetColor.of(getContext())
            .setDefaultRes(R.color.game_action_count_badge_textColor)
            .resolveColor();

        valuePointsView.setTextColor(valuePointsColor);
        countBadgeView.setBackgroundColor(countBadgeBgColor);
        countBadgeView.setTextColor(countBadgeTextColor);

        String key = getNavigation().getSerial();
        GameAction gameAction = GameApi.getInstance().getAction(key);

        // A missing key still draws a blank GameAction, so the views are filled with empty values
        // and no badge or points.
        if (gameAction == null) {
            gameAction = new GameAction();
        }
        // Cleared so that the equality check in showAction cannot skip drawing into freshly
        // created views when the field still holds the same action from an earlier view.
        action = null;
        showAction(gameAction);
        setupBottomBar();
    }

}
