package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithExternalAuth;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

/**
 * Handles the on launch for multi-event pids.
 * <p>
 * On launch the following events occur: <ul> <li>The database name is set to
 * current pid's db name</li> <li>Loads the database for the pid</li>
 * <li>Launches the main activity (or redirects to market if the pid has a store
 * link to go to)</li> </ul>
 */
public class MultiEventOnLaunchPidSelectedListener implements
        OnLaunchPidSelectedListener {

    private final Activity activity;
    private Context appContext;

    /**
     * The application context is kept for starting activities and lookups, and the activity only
     * for finish and logout.
     */
    public MultiEventOnLaunchPidSelectedListener(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
    }

    @Override
    public void onLaunchPidSelected(Pid pid) {
        final String link = pid.getStoreLink();

        // A non-empty store link is treated as a package name. The installed app is launched, or
        // else the market is opened. This pid's database is not loaded.
        if (!TextUtils.isEmpty(link)) {
            Intent marketIntent = appContext.getPackageManager()
                    .getLaunchIntentForPackage(link);
            if (marketIntent != null) {
                // The app must be installed
                appContext.startActivity(marketIntent);
            } else {
                // The app needs installation so open market
                Util.openMarket(appContext, link);
            }
        } else {
            // The db name is switched before anything else in this branch, and it is reset on the
            // offline failure path below.
            Model.setDbName(pid.getId());
            Model.setCurrentPidOriginalId(pid.getOriginalId());
            Product.getInstance().recoverPassword(pid);

            CachePidTable.getInstance(appContext)
                    .updateAccessTimestamp(pid.getId());
            RegistrationController.getInstance().reset();

            /*
             * If there is no existing installation of the database, and no
             * internet connection, then we cannot load limited functionality
             * off-line so notify the user they have to be connected.
             */
            if (!Database.loadDatabase(appContext) && !NetworkUtil.isOnline()) {
                AlertUtil.newToastBuilder().setText(R.string.internet_connection_required).show();
                Model.resetDbName();
                return;
            }

            final Product product = Product.getInstance();

            // identify the user with analytics component
            product
                    .getAppComponent(AnalyticsComponent.class)
                    .getIdentifyUseCase()
                    .identify(product.getAppComponent(UserManager.class).getUser());

            // clear the cached attendee instances
            AttendeeApi api = AttendeeApi.getInstance();
            // api holds the instance from before the clear, so the check below tests the old
            // instance, while the login branch fetches a new one.
            AttendeeApi.clearInstances();

            // reset the favorite sync client
            FavoriteSyncApi.reset();

            // External-auth login runs only when the api is external-auth, has no sync account and
            // isExternallyLoggedIn is true. Otherwise the main activity starts directly.
            if (!(api instanceof AttendeeApiWithExternalAuth)
                    || api.hasSyncAccount()
                    || !((AttendeeApiWithExternalAuth) api)
                    .isExternallyLoggedIn()) {
                launchMainActivity();
            } else {
                ((AttendeeApiWithExternalAuth) AttendeeApi.getInstance())
                        .loginWithExternalAuth(new OnFinishListener() {
                            @Override
                            public void onFinish(Boolean success) {

                                // A failed login logs out and alerts, but the main activity is
                                // still launched.
                                if (!success) {
                                    AttendeeApi.getInstance().logout(activity);
                                    AlertUtil
                                            .newToastBuilder()
                                            .setText(
                                                    SEMANTICS
                                                            .loginErrorGenericMessage())
                                            .show();

                                }

                                // Posted to the main thread, whichever thread onFinish is called
                                // on.
                                Util.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchMainActivity();
                                    }
                                });

                            }
                        });
            }
        }
    }

    /**
     * Launches the main activity
     */
    public void launchMainActivity() {
        Intent intent = new Intent(appContext, Loader.getMainActivityClass());
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK makes
        // the main activity the only one in the new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        activity.finish();
    }
}
