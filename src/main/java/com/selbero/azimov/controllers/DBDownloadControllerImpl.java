package com.selbero.azimov.controllers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.ApplicationShortcutDAO;
import com.pritelor.core.model.ApplicationShortcutManager;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.DatabaseDownloadDialogFragment;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RetryDBDownload;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Download controller implementation
 */
public class DBDownloadControllerImpl implements DBDownloadController {

    /**
     * The context
     */
    private Context context;


    /**
     * Our weak reference to out dual panel view
     */
    private final WeakReference<DualPanelView> viewRef;

    /**
     * The progress listener
     */
    private ProgressListener progressListener;

    /**
     * The download dialog
     */
    private DatabaseDownloadDialogFragment downloadDialog;

    /**
     * Create the controller
     *
     * @param view               The view
     * @param savedInstanceState The saved state
     */
    public DBDownloadControllerImpl(WeakReference<DualPanelView> view, Bundle savedInstanceState) {

        // Held for database initialisation and string lookup. The view is reached only through
        // viewRef, so the controller never holds it strongly.
        context = Controller.getAppContext();

        viewRef = view;

        // switch to a downloaded database if one is waiting
        switchToDownloadedDb();

        // attach the listeners
        attachListeners();

        // A dialog from a previous instance can still be attached under the "download_dialog" tag
        // only after recreation. Re-adding it keeps it receiving progress and messages.
        // progressListener is non-null here only because attachListeners() ran above.
        if (savedInstanceState != null) {

            DualPanelView panelView = getView();

            if (panelView != null) {
                downloadDialog = (DatabaseDownloadDialogFragment) panelView.getSupportFragmentManager().findFragmentByTag("download_dialog");

                if (downloadDialog != null) {
                    progressListener.addObserver(downloadDialog);
                }
            }
        }
    }

    /**
     * Progress listener for database events
     *
     */
    private static class ProgressListener implements Database.OnModelInitializeListener {

        /**
         * Our weak reference to out dual panel view
         */
        private WeakReference<DualPanelView> viewRef;


        /**
         * The progress observers
         */
        private Set<WeakReference<DatabaseProgressObserver>> observers = new HashSet<WeakReference<DatabaseProgressObserver>>();

        /**
         * Create the listener
         *
         * @param view The view to notify
         */
        ProgressListener(WeakReference<DualPanelView> view) {
            // The view is held weakly, so a pending database callback does not keep it reachable.
            viewRef = view;
        }

        /**
         * Clear the observers
         */
        synchronized void clearObservers() {
            observers.clear();
        }

        @Override
        public void onAccessDenied() {
            DualPanelView view = viewRef.get();

            if (view != null)
                view.refresh();
        }


        /**
         * The new-database flag is written before the background check. An empty current database
         * is switched at once on the main thread. Otherwise only the app shortcuts are republished
         * against the current database.
         */
        @Override
        public void onReady() {

            // flag that a new database is available
            Prefs.getDefault().putBoolean("com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE", true);

            // on a background thread
            ThreadManager.diskManager().execute(new Runnable() {

                @Override
                public void run() {

                    if (Database.isDatabaseEmpty()) {

                        // switch on the main thread
                        Util.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                Log.debug("DBDownloadControllerImpl", "Switching database");

                                // switch the database
                                Database.resetSqliteDb();

                                // update the local database reference
                                Database.updateDatabase(Controller.getAppContext());

                            }
                        });

                    } else {

                        // test if the android version is 7.1+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            // App shortcuts exist only from Android 7.1 (API 25), hence the
                            // version check above.
                            ApplicationShortcutDAO dao = new ApplicationShortcutDAO(Database.getDatabase());
                            ApplicationShortcutManager manager = new ApplicationShortcutManager(Controller.getAppContext(), Loader.getMainActivityClass());
                            manager.publishShortcuts(dao);
                        }
                    }
                }
            });
        }


        /**
         * Add observer
         *
         * @param l The observer
         */
        void addObserver(DatabaseProgressObserver l) {
            // addObserver, clearObservers, onError and onProgress all lock this listener. Adding
            // an observer while a notification walks the set therefore cannot throw
            // ConcurrentModificationException.
            synchronized (this) {
                // WeakReference compares by identity, so adding the same observer twice keeps two
                // entries and it is notified twice.
                observers.add(new WeakReference<DatabaseProgressObserver>(l));
            }
        }

        @Override
        public void onResult(boolean success) {
            // do nothing
        }

        @Override
        public synchronized void onError(String message) {
            // Observers that have been collected are dropped during the walk through the iterator,
            // the only way to remove from a HashSet mid-iteration.
            Iterator<WeakReference<DatabaseProgressObserver>> it = observers.iterator();

            while (it.hasNext()) {
                WeakReference<DatabaseProgressObserver> ref = it.next();
                DatabaseProgressObserver db = ref.get();

                if (db == null) {
                    it.remove();

                    continue;
                }

                db.onMessage(message);
            }
        }

        @Override
        public void onProgress(int i) {

            // Same locking and pruning as onError. Progress values are passed through unchanged.
            synchronized (this) {
                Iterator<WeakReference<DatabaseProgressObserver>> it = observers.iterator();

                while (it.hasNext()) {
                    WeakReference<DatabaseProgressObserver> ref = it.next();
                    DatabaseProgressObserver db = ref.get();

                    if (db == null) {
                        it.remove();

                        continue;
                    }

                    db.onProgress(i);
                }
            }
        }

        @Override
        public void onDbUrl(String url) {
            DualPanelView view = viewRef.get();

            // only if we actually have
            if (view != null) {

                // The subtitle is set only outside the quiet window that starts after a user
                // cancellation.
                if (isDownloadPromptDue()) {
                    view.setSubtitle(url);
                }
            }
        }
    }

    /**
     * Show the progress on the view
     *
     * @param progress The progress
     */
    private void showProgress(int progress) {

        DualPanelView view = getView();

        if (view != null) {
            view.getProgressObserver().onProgress(progress);
        }
    }

    /**
     * Test if the prompt is due
     *
     * @return TRUE or FALSE
     */
    private static boolean isDownloadPromptDue() {

        // get the last time the user may have cancelled an operation
        long lastTime = Prefs.getDefault().getLong("pref_download_prompt_cancel_time", 0L);

        // With a 30 minute delay the window is 1,800,000 ms. With no stored cancel time, lastTime
        // is 0 and the prompt is always due.
        return System.currentTimeMillis() - lastTime > CONFIG.dbDownloadPromptInterval() * 60000L;
    }

    /**
     * Reload the database
     */
    private void reloadDatabase() {

        // check if we have a database
        if (Database.isDatabaseEmpty()) {

            // new database prompt, clear last checked time
            Database.clearLastCheckTime();

            // show the dialog
            showDownloadDialog();

            // load the database
            loadDatabase();
        } else {
            // load the database
            loadDatabase();

        }
    }

    /**
     * Load the database
     */
    private void loadDatabase() {
        // Requires a non-null progressListener, which is why onResume calls attachListeners()
        // before reloadDatabase().
        Database.initialize(context, progressListener);
    }

    /**
     * Show waiting url prompt
     */
    private void showWaitingUrlPrompt() {

        // get the string pref value
        String url = Prefs.getDefault().getString("pref_waiting_db_url_prompt", "");

        // The empty default means no waiting URL, so nothing is shown.
        if (!TextUtils.isEmpty(url)) {

            DualPanelView view = viewRef.get();

            // only if we actually have
            if (view != null) {

                if (isDownloadPromptDue()) {

                    // set the subtitle
                    view.setSubtitle(url);
                }
            }
        }

    }

    /**
     * Ensure the progress listener
     */
    private void ensureProgressListener() {

        // assign a progress listener
        if (progressListener == null) {
            // Created once and then reused, so repeated attachListeners() calls add observers to
            // the same set.
            progressListener = new ProgressListener(viewRef);
        }


    }

    /**
     * Get the view
     *
     * @return The view from the weak ref
     */
    private DualPanelView getView() {
        return viewRef.get();
    }

    /**
     * Show the download dialog
     */
    private void showDownloadDialog() {

        DualPanelView view = getView();
        if (view == null) return;

        // Read before the dialog work. The retry hint is posted last, after the dialog and the
        // view's observer are attached, so they receive it.
        final boolean isOnline = NetworkUtil.isOnline();

        // show the dialog only if it hasn't been shown at least once
        if (!Prefs.getDefault().getBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false)) {
            // Once the shown flag is stored this branch never runs again. Later empty-database
            // reloads only attach observers.
            downloadDialog = new DatabaseDownloadDialogFragment();
            FragmentManager fragmentManager = view.getSupportFragmentManager();

            downloadDialog.show(fragmentManager, "download_dialog");

            // add this observer
            progressListener.addObserver(downloadDialog);

            // dismiss the dialog after a delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Reads the field after 8 seconds, not the instance created here. isVisible
                    // skips a dialog that is already closed or detached.
                    if (downloadDialog != null && downloadDialog.isVisible()) {
                        downloadDialog.dismissAllowingStateLoss();
                    }

                }
            }, 8000L);

            // set the prompt
            Prefs.getDefault().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", true);
        }

        // attach the progress observer
        attachProgressObserver();

        // show the retry option
        if (!isOnline) {
            showRetryHint();
        }

    }

    /**
     * Attach listener
     */
    private void attachListeners() {

        // ensure
        ensureProgressListener();

        // Each call adds another weak entry for this controller, so its onProgress and onMessage
        // receive the listener's events.
        progressListener.addObserver(this);
    }

    /**
     * Show the retry hint
     */
    private void showRetryHint() {
        // Goes out to every observer, including this controller, whose onMessage shows a toast
        // only while the database is empty.
        String msg = context.getString(R.string.discover_click_to_retry);

        // post
        progressListener.onError(msg);

    }

    /**
     * Attach the progress observer
     */
    private void attachProgressObserver() {

        // we need the activity
        DualPanelView view = getView();

        if (view != null) {

            // check for the observer
            DatabaseProgressObserver observer = view.getProgressObserver();

            // check for null
            if (observer != null) {
                progressListener.addObserver(observer);
            }
        }
    }

    @Override
    public void onFailed(IActionableAlertBuilder.Reason reason) {
        // Only a user cancellation starts the quiet window used by isDownloadPromptDue. Other
        // reasons leave the stored time unchanged.
        if (IActionableAlertBuilder.Reason.User.equals(reason)) {

            // set cancellation time
            Prefs.getDefault().putLong("pref_download_prompt_cancel_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onRestart() {
    }

    @Subscribe
    public void onRetryDBDownload(RetryDBDownload data) {

        // reload the database
        reloadDatabase();
    }

    @Override
    public void onProgress(final int i) {

        // The emptiness check runs on the disk thread. The title is updated on the main thread,
        // and only when a database already exists.
        ThreadManager.diskManager().execute(new Runnable() {

            @Override
            public void run() {
                if (!Database.isDatabaseEmpty()) {

                    Util.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            showProgress(i);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void switchToDownloadedDb() {

        // Switches to a downloaded database only if one is waiting.
        if (Database.hasDownloadedDb()) {

            // update the database
            Database.updateDatabase(context);
        }
    }

    @Override
    public void onResume() {

        // attach database listeners
        attachListeners();

        // reload the database
        reloadDatabase();

        // prompt for db download
        showWaitingUrlPrompt();
    }

    @Override
    public void startDownload(final String url) {

        Database.startDbUpdate(url);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);

        // The listener is removed from Database before its observers are cleared. After this,
        // progressListener stays null until attachListeners() runs again.
        Database.removeListener(progressListener);

        progressListener.clearObservers();
        progressListener = null;

        DualPanelView panelView = viewRef.get();

        if (panelView != null) {
            panelView.showLoading();
        }
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
    }

    @Override
    public void onMessage(final String message) {
        ThreadManager.diskManager().execute(new Runnable() {

            @Override
            public void run() {
                // Messages surface as toasts only while no database content exists.
                if (Database.isDatabaseEmpty()) {

                    Util.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertUtil.newToastBuilder().setText(message).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onRestore(Bundle savedState) {
        LifeCycleDispatcher.dispatchCreate(this, savedState);
    }

    @Override
    public void onSave(Bundle initState) {
        LifeCycleDispatcher.dispatchSaveState(this, initState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        LifeCycleDispatcher.dispatchSaveState(this, saveState);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchBack(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }
}
