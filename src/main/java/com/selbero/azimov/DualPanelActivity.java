package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.model.Product;
import com.pritelor.player.controller.AzimovMediaController;
import com.pritelor.player.controller.GenericAzimovMediaController;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.controllers.AlertControllerImpl;
import com.selbero.azimov.controllers.DBDownloadControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.DrawerControllerImpl;
import com.selbero.azimov.controllers.DualPanelControllerImpl;
import com.selbero.azimov.controllers.SyncControllerImpl;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.lang.ref.WeakReference;

/**
 * The main screen: the master frame (and, on a tablet in landscape, the slave frame beside it),
 * the menu drawer on the start side and the end drawer. Every screen reached by an app path
 * opens here: a {@link ReplaceInfo} posted on the bus is handed to the dual panel controller.
 */
public class DualPanelActivity extends AppCompatActivity implements DualPanelView {

    private ActivityThemer themer;
    private DualPanelController dualPanelController;
    private DrawerController drawerController;
    private DBDownloadController dbDownloadController;
    private SyncController syncController;
    private AlertController alertController;
    private DialogController dialogController;
    private AzimovMediaController mediaController;

    /**
     * The screen this activity was started for; null opens the first menu item
     */
    private ReplaceInfo replaceInfo;

    /**
     * Set when a screen of this activity opens another main screen
     */
    private boolean dualPanel;

    private ProgressBar loadingView;

    /**
     * Shows the database download progress in the loading bar
     */
    private final DatabaseProgressObserver progressObserver = new DatabaseProgressObserver() {
        @Override
        public void onProgress(int progress) {
            loadingView.setIndeterminate(false);
            loadingView.setProgress(progress);
            loadingView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onMessage(String message) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setSubtitle(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The themer sets the theme, so it comes before the views are built
        themer = new ActivityThemer(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_panel_activity);
        themer.applyThemers();

        loadingView = findViewById(R.id.pb_loading);
        replaceInfo = replaceInfoFromIntent(getIntent());

        dialogController = new DialogController(this);
        new ActionBarProgressControllerImpl(this);
        alertController = new AlertControllerImpl(this);
        alertController.onCreate(savedInstanceState);
        syncController = new SyncControllerImpl(this);
        syncController.onCreate(savedInstanceState);
        dbDownloadController = new DBDownloadControllerImpl(new WeakReference<DualPanelView>(this), savedInstanceState);
        dbDownloadController.onCreate();

        dualPanelController = new DualPanelControllerImpl(this, getSupportFragmentManager());
        dualPanelController.onCreate();
        drawerController = new DrawerControllerImpl(this);
        drawerController.onCreate();
        drawerController.setOnCloseListener(this::supportInvalidateOptionsMenu);
        // the bar of the audio that plays, under the panels
        mediaController = new GenericAzimovMediaController(this, findViewById(R.id.fl_media_control_holder), Product.getInstance());
        mediaController.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            dualPanelController.onRestore(savedInstanceState);
            drawerController.onRestore(savedInstanceState);
            dbDownloadController.onRestore(savedInstanceState);
        }

        // A null state routes the initial request into the master frame
        dualPanelController.saveState(savedInstanceState);
    }

    /**
     * The screen named by the intent's "navigation" extra (or data), or null
     */
    private static ReplaceInfo replaceInfoFromIntent(Intent intent) {
        Uri uri = intent.getParcelableExtra("navigation");
        if (uri == null) {
            uri = intent.getData();
        }
        return uri != null ? new ReplaceInfo(new Nav(uri)) : null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the drawer toggle shows the menu icon in the action bar
        drawerController.syncToggleState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // A new path for this (single top) screen replaces the master fragment
        ReplaceInfo info = replaceInfoFromIntent(intent);
        if (info != null) {
            replaceInfo = info;
            dualPanelController.saveState(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dualPanelController.onStart();
        drawerController.onStart();
        dbDownloadController.onStart();
        syncController.onStart();
        alertController.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dualPanelController.onRestart();
        drawerController.onRestart();
        dbDownloadController.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
        dialogController.onResume();
        dualPanelController.onResume();
        drawerController.onResume();
        dbDownloadController.onResume();
        syncController.onResume();
        alertController.onResume();
        mediaController.bindDefaultService();
        // in front: in-app alerts show here rather than as notifications
        Util.setMainScreenInFront(true);
    }

    @Override
    protected void onPause() {
        // Only the screen in front opens the paths posted on the bus
        BusProvider.unregister(this);
        Util.setMainScreenInFront(false);
        dialogController.onPause();
        syncController.onPause();
        alertController.onPause();
        mediaController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        dualPanelController.onStop();
        drawerController.onStop();
        dbDownloadController.onStop();
        syncController.onStop();
        alertController.onStop();
        mediaController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dualPanelController.onDestroy();
        drawerController.onDestroy();
        dbDownloadController.onDestroy();
        syncController.onDestroy();
        alertController.onDestroy();
        mediaController.release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dualPanelController.onSaveInstanceState(outState);
        drawerController.onSaveInstanceState(outState);
        dbDownloadController.onSaveInstanceState(outState);
        syncController.onSaveState(outState);
        alertController.onSaveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        syncController.onRestoreState(savedInstanceState);
        alertController.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dualPanelController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerController.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerController.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // the drawers first, then the panels' fragments
        if (drawerController.handleBack() || dualPanelController.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens a path posted on the bus
     */
    @Subscribe
    public void onReplaceInfo(ReplaceInfo info) {
        dualPanelController.replace(info);
    }

    //region DUAL PANEL VIEW

    @Override
    public void showNav(Nav nav, String fragmentMessage) {
        Log.verbose("DualPanelActivity", "Showing " + fragmentMessage + " for " + nav);
        supportInvalidateOptionsMenu();
        // the end drawer holds the filters of the screen shown
        if (nav != null) {
            drawerController.replaceFragment(new ReplaceInfo(nav));
        }
    }

    @Override
    public boolean isSplit() {
        return findViewById(R.id.frame_slave).getVisibility() == View.VISIBLE;
    }

    @Override
    public void setTitleRes(int resTitle) {
        setTitle(getString(resTitle));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title != null) {
            themer.setActionBarTitle(title.toString());
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        // the database controller hands the address of a new event database that waits for the
        // user's word (on mobile data): the prompt offers to download it; the controller starts
        // the download on "Download" and, when the user dismisses it, keeps quiet for a while
        IActionableAlertBuilder prompt = AlertUtil.newSnackbarBuilder(this);
        if (prompt != null) {
            prompt.setActionableText(SEMANTICS.snackbarNetworkDownloadMessage())
                    .setActionableDuration(IAlertBuilder.Duration.INDEFINITE);
            prompt.setAction(SEMANTICS.snackbarNetworkDownloadButton(), view -> dbDownloadController.startDownload(subtitle))
                    .setOnDismissListener(reason -> dbDownloadController.onFailed(reason))
                    .show();
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        // the slave frame shows beside the master while it can be closed with back
        findViewById(R.id.frame_slave).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public ReplaceInfo getReplaceInfo() {
        return replaceInfo;
    }

    @Override
    public boolean isTablet() {
        return Util.isTablet();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        // the start screen opens again with the event's newest data (the database check calls this
        // once the event is up to date); a screen that a link or path opened (the launch replace
        // info) is not routed a second time: a sign-in link's second login failed with the used token
        if (replaceInfo == null) {
            dualPanelController.saveState(null);
        }
    }

    @Override
    public void setDualPanel(boolean dualPanel) {
        this.dualPanel = dualPanel;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Fragment getFragment(Side side) {
        return getSupportFragmentManager().findFragmentById(side.holder);
    }

    @Override
    public DatabaseProgressObserver getProgressObserver() {
        return progressObserver;
    }

    //endregion

    /**
     * Whether the slave frame shows beside the master
     */
    public boolean isDualPanelOpen() {
        return (dualPanel || dualPanelController.canShowDual()) && isSplit();
    }

    /**
     * Shows the master frame
     */
    public void showMaster() {
        findViewById(R.id.frame_master).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the action bar's icon
     */
    public void setActionBarIcon(int iconRes) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setIcon(iconRes);
        }
    }
}
