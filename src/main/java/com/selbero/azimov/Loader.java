/*
 * Drives app startup as a step machine held in currentStep: setStep stores a Steps value and runs
 * runCurrentStep on the main thread, whose switch does that step's work and often falls through
 * into the next case on purpose. Steps move on either directly or from async callbacks: the
 * router, an RxJava event query, attendee login, the Database and Model listener methods, an Otto
 * bus event, the security provider installer, dialogs, a Timer and the intro activity result. Each
 * of these ends in another setStep call. The order is terms of use, deep link routing, event
 * lookup, login, first-launch database setup and opening, Play services checks, interstitial and
 * intro, then the hand-off to DualPanelActivity. Every onResume restarts at START, and the static
 * startupComplete lets later passes skip database setup; the stopped, stateSaved and isFinishing
 * checks keep UI work off an activity that can no longer show it.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.activity.NavActivityIntent;
import com.pritelor.core.model.ApplicationShortcutDAO;
import com.pritelor.core.model.ApplicationShortcutManager;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventDTOUtil;
import com.pritelor.multievent.domain.DefaultEventUseCase;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.tos.TosComponent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.dialogs.NetworkDownloadDialogFragment;
import com.selbero.azimov.fragments.Interstitial_F;
import com.selbero.azimov.fragments.Splash_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The preloader activity
 * The idea behind this class is to
 * have a graceful way of resolve asynchronous tasks.
 */

public class Loader extends AppCompatActivity implements Database.OnModelInitializeListener,
        Interstitial_F.OnSkipListener, NetworkDownloadDialogFragment.Callback {

    /**
     * Startup steps in the order runCurrentStep handles them; several share a case label with the
     * next value, so setting either one runs the same code.
     */
    protected enum Steps {
        START, SHOW_TERMS_OF_USE, TERMS_OF_USE_ACCEPTED, RUN_PRESTARTUP_ROUTER, SHOW_MULTI_EVENT_PICKER, LOGIN, INIT_APP, APP_INITIATED, CHECK_DATABASE_AVAILABLE, DATABASE_AVAILABILITY_CHECKED, DATABASE_READY_TO_OPEN, DATABASE_OPEN, CHECK_SECURITY_UPDATE, CHECK_GOOGLE_MAPS_AVAILABLE, GOOGLE_MAPS_AVAILABLE_CHECKED, SHOW_INTERSTITIAL_PICTURE, SAVE_INTERSTITIAL_SHOW_TIME, INTRO, INTRO_DONE, ROUTE_TO_FIRST_ACTIVITY
    }


    /**
     * Shared by every Loader instance in the process; set when the intro step completes, it makes
     * onCreate skip the splash and INIT_APP skip database setup on any later pass.
     */
    public static boolean startupComplete;
    /**
     * Step that runCurrentStep runs next; setStep writes it from any thread and it is read on the
     * main thread.
     */
    protected Steps currentStep = Steps.START;
    /**
     * Result of the Model.initialize check, delivered to onResult; true lets
     * DATABASE_AVAILABILITY_CHECKED skip Database.initialize and go straight to openDatabase.
     */
    protected boolean databaseAvailable = true;
    // flags to make sure we dont run stuff twice
    protected boolean interstitialShown = false;
    /**
     * Set by whichever of onSkip or the interstitial timeout task comes first, so
     * SAVE_INTERSTITIAL_SHOW_TIME is requested only once.
     */
    protected boolean interstitialFinished = false;
    /** An error alert dialog. */
    private AlertDialog alertDialog;
    /** Keeps track if the lifecycle state has been saved. */
    private boolean stateSaved = false;
    /** Shows a progress spinner while downloading new databases. */
    private ProgressDialog progressDialog;
    // check for if activity has been stopped
    private boolean stopped = true;
    /**
     * True when the deep link routing chain carried more than one distinct currentEvent value;
     * startDualPanelActivity uses it to choose the task flags.
     */
    private boolean hasMultipleEvents = false;
    /** Disposable for the multi-event rxjava stream. */
    private Disposable eventSubscription;
    /** Monitors for new application shorcuts. */
    private ApplicationShortcutManager shortcutManager;
    /** Controller reference. */
    private DialogController dialogController;

    /**
     * Starts the main activity
     */
    private void startDualPanelActivity() {

        // Builds the launch intent for DualPanelActivity, passes on any navigation from this
        // loader's intent, then leaves the loader.
        Intent newActivityIntent = new Intent(Intent.ACTION_MAIN);

        newActivityIntent.setClass(this, DualPanelActivity.class);

        // clear the notification if available
        if (getIntent().getData() == null && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
            // The cancel runs only for intents that carry the notification id extra but no data
            // URI; id 0 is the default when the extra holds no int.
            int notID = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancel(notID);
            }
        }

        // The Nav comes from the data URI or from the navigation extra, with any voice reply
        // already folded in by getNavigationFromIntent.
        Nav nav = getNavigationFromIntent();
        if (nav != null) {
            // pass the navigation on to the main activity
            newActivityIntent.putExtra("navigation", nav.toAndroidUri());
            // With a single event, the main activity comes up on top of the existing stack; when
            // routing saw several events, the existing task is cleared and replaced.
            newActivityIntent.setFlags(!hasMultipleEvents ?
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP :
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // track beacon related click throughs
            String beaconId = nav.getBeaconMajor();
            String actionId = nav.getBeaconActionId();

            // Analytics are sent only when both the beacon major and the action id are non-empty;
            // the label holds both values and the Nav's string form.
            if (!TextUtils.isEmpty(beaconId) && !TextUtils.isEmpty(actionId)) {
                Product
                        .getInstance()
                        .getAnalyticsManager()
                        .trackEvent(new GenericAnalyticEvent("Beacons", "Click Throughs",
                                String.format("ID:%s Act:%s Btn:%s", beaconId, actionId, nav)));
            }
        } else {
            // Without navigation, an existing DualPanelActivity instance is reordered to the front
            // instead of being stacked again.
            newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Unregistering first stops further bus events from reaching this finishing loader; finish
        // plus a zero transition swaps the activities without animation.
        BusProvider.unregister(this);
        startActivity(newActivityIntent);
        finish();
        overridePendingTransition(0, 0);

    }

    /**
     * Goes on to LOGIN only when Util.isDatabaseReady() is true; otherwise it opens the
     * multi-event picker and closes this loader, which ends the sequence.
     */
    private void goToLoginOrExit() {

        if (Util.isDatabaseReady()) {
            setStep(Steps.LOGIN);
        } else {
            openEventPicker();
            finish();
        }
    }

    /**
     * Handle the current step
     */
    private void runCurrentStep() {
        // Steps can be requested from background callbacks after the activity has started
        // finishing; this guard stops the sequence there instead of opening dialogs or activities.
        if (isFinishing()) {
            finish();
            return;
        }

        Log.debug("Loader", "load step: " + currentStep);

        // Cases without a break fall through on purpose: when a step's condition is not met, the
        // next step's code runs in the same call without another setStep.
        switch (currentStep) {
            case START:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // Shortcuts are cleared at the start of every pass and published again in
                    // onDatabaseOpened, or in INIT_APP on a later pass, which skips opening the
                    // database. shortcutManager exists only on this API level or higher.
                    shortcutManager.clearShortcuts();
                }

                // runWithLoader receives this activity and a callback, and the sequence goes on to
                // terms of use only when that callback runs.
                Product
                        .getInstance()
                        .runWithLoader(() -> {
                            setStep(Steps.SHOW_TERMS_OF_USE);
                        }, this);
                break;
            case SHOW_TERMS_OF_USE:
                // When terms are required, the terms screen is launched and the sequence stops at
                // this step; it goes on only on a later pass from onResume, once isTermsRequired()
                // returns false and control falls through to deep link handling.
                if (Product
                        .getInstance()
                        .getScreenComponent(TosComponent.class)
                        .createTosUseCase()
                        .isTermsRequired()) {
                    showTermsOfUse();
                    break;
                }
                // else
                // proceed to handleDeepLinks
            case TERMS_OF_USE_ACCEPTED:
            case RUN_PRESTARTUP_ROUTER:
                // Each of these labels routes any incoming deep link before the event lookup.
                handleDeepLink();
                break;
            case SHOW_MULTI_EVENT_PICKER:
                // Looks up the current event; its result feeds handleEvent, which reaches LOGIN
                // through goToLoginOrExit.
                subscribeToEvents();
                break;
            // login this user if required and if there is a valid multievent db and domain
            case LOGIN:
                // Login is checked only when login is required on start; otherwise control falls
                // through to INIT_APP.
                if (AttendeeApi.isLoginRequiredOnStart(this)) {
                    checkLoginState();
                    break;
                }
                // else
            // if initialization has not been done before
            // block the UI and create db
            case INIT_APP:
                // First pass in this process: previous database versions are deleted and the
                // password is read on the disk thread, which then moves on to APP_INITIATED, so
                // this work stays off the main thread.
                if (!startupComplete) {
                    // Init app (first launch only)
                    ThreadManager.diskManager().execute(() -> {
                        Database.deletePreviousVersions();

                        //noinspection ResultOfMethodCallIgnored
                        UserData.getPassword(Controller.getAppContext());

                        // Called from the disk thread; setStep hands the next step back to the
                        // main thread.
                        setStep(Steps.APP_INITIATED);
                    });
                    break;
                }
                // Later passes go straight to the interstitial, skipping the security provider and
                // Play services checks as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutManager.publishShortcuts(new ApplicationShortcutDAO(Database.getDatabase()));
                }
                setStep(Steps.SHOW_INTERSTITIAL_PICTURE);
                break;
            case APP_INITIATED:
                // Check if database is available
            case CHECK_DATABASE_AVAILABLE:
                // Model.initialize receives this activity as its listener; onResult is the method
                // here that moves on, by setting DATABASE_AVAILABILITY_CHECKED.
                Model.initialize(getApplicationContext(), this);
                break;
            case DATABASE_AVAILABILITY_CHECKED:
                if (!databaseAvailable) {
                    // With no database available, initialization starts with this activity as
                    // listener; of the listener methods here, onReady is the one that moves on, to
                    // DATABASE_READY_TO_OPEN.
                    Database.initialize(getApplicationContext(), this);
                    break;
                }
                // else
                // we check if database ready to be opened (stil needs to be initialized)
            case DATABASE_READY_TO_OPEN:
                openDatabase();
                break;
            case DATABASE_OPEN:
                onDatabaseOpened();
                break;
            case CHECK_SECURITY_UPDATE:
                updateSecurityProvider();
                break;
            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMapsAvailable();
                break;
            case GOOGLE_MAPS_AVAILABLE_CHECKED:
            case SHOW_INTERSTITIAL_PICTURE:
                showInterstitial();
                break;
            case SAVE_INTERSTITIAL_SHOW_TIME:
                // The show time is stored only when the interstitial fragment was actually
                // committed; in both cases control then falls through to the intro check.
                if (interstitialShown)  {
                    Prefs.getDefault().putLong("PREF_interstitial_last_shown", System.currentTimeMillis());
                }
            case INTRO:
                showIntroIfNeeded();
                break;
            case INTRO_DONE:
            case ROUTE_TO_FIRST_ACTIVITY:
                // Marked before leaving, so a new Loader in this process skips the splash and the
                // first-launch setup.
                startupComplete = true;
                startDualPanelActivity();
                break;
            default:
                break;

        }
    }

    /**
     * Three outcomes: an existing sync account goes on to INIT_APP, a login-ready Nav from the
     * intent logs in passwordlessly, and anything else asks the attendee to verify; the last two
     * return to SHOW_MULTI_EVENT_PICKER on success.
     */
    private void checkLoginState() {

        if (AttendeeApi.getInstance().hasSyncAccount()) {
            setStep(Steps.INIT_APP);
        }
        else {
            Nav nav = getNavigationFromIntent();
            if (nav != null && nav.isLoginReady()) {
                loginWithNav(nav);
            }
            else {
                verifyAttendee();
            }
        }
    }

    /**
     * Publishes the app shortcuts once the database is open.
     */
    private void onDatabaseOpened() {

        // Uses the same API check as onCreate, because shortcutManager is only created at N_MR1 or
        // higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ApplicationShortcutDAO shortcutDAO = new ApplicationShortcutDAO(Database.getDatabase());
            shortcutManager.publishShortcuts(shortcutDAO);
        }

        setStep(Steps.CHECK_SECURITY_UPDATE);
    }

    /**
     * Reached after the access-denied dialog closes: a valid existing database file lets the
     * sequence go on through onReady, and without one the loader closes.
     */
    private void checkDatabaseReady() {

        // Check if db has been initialized
        if (Database.isValidFile(Database.getCurrentDbFile())) {
            onReady();
            return;
        }

        finish();
    }

    private void openDatabase() {

        // try to open the database
        // database was created but not opened
        boolean dbOpen = false;
        // A thrown exception is logged and treated like a false result, so both end in the same
        // error dialog.
        try {
            dbOpen = Database.updateDatabase(Controller.getAppContext());
        } catch (Exception e) {
            Log.info("Loader", "Error opening the database", e);
        }

        // if not able to update database
        if (!dbOpen)
        {
            // On success no step is set here; the shown path to DATABASE_OPEN is the bus
            // subscriber onAppDbInitTasksComplete.
            onError(getString(R.string.error_unable_to_open_database));
        }
    }

    /**
     * Without intent data, goes straight to the event lookup; with data, the URI is routed on the
     * serial thread and the router's completion callback decides what happens next.
     */
    private void handleDeepLink() {

        Uri data = getIntent().getData();

        if (data != null) {
            // The routing callback may run after this activity is gone, so it holds the activity
            // weakly and checks for null before showing text or finishing it.
            WeakReference<Activity> reference = new WeakReference<>(this);
            ThreadManager.serialManager().execute(() -> {

                Map<String, Object> options = new HashMap<>();
                // The router receives the weak reference under the currentActivity key.
                options.put("currentActivity", reference);
                Product.getInstance()
                        .getAppComponent(RouterComponent.class)
                        .route(data.toString(), options, context -> {
                            // Any state other than Finished counts as not completed: failures get
                            // a toast, cancellation ends the loader, and every other state drops
                            // the link and continues.
                            if (context.getState() != RoutingState.Finished.INSTANCE) {

                                // Show error message.
                                if (context.getState() instanceof RoutingState.Failed) {
                                    Throwable throwable =
                                            ((RoutingState.Failed) context.getState()).getError();
                                    Activity activity = reference.get();
                                    if (activity != null) {
                                        // An EventIsNotActive cause gives the coming-soon message;
                                        // any other failure, including a null throwable, gives the
                                        // permanent failure message.
                                        String message = throwable != null && throwable.getCause() instanceof PipelineStageFailureCause.EventIsNotActive ?
                                                activity.getText(R.string.multievent_deeplink_coming_soon).toString() :
                                                activity.getText(R.string.permanent_failure_message).toString();
                                        // show a toast notifying the user that the message cannot be
                                        // shown because an event is not started.
                                        AlertUtil.newToastBuilder()
                                                .setText(message)
                                                .setDuration(IAlertBuilder.Duration.LONG)
                                                .show();
                                    }
                                }

                                // A cancelled route closes the loader and returns before setting
                                // any step, so the sequence stops here.
                                if (context.getState() == RoutingState.Cancelled.INSTANCE) {
                                    Activity activity = reference.get();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    return null;
                                } else {
                                    // Clearing the data and the navigation extra means the next
                                    // pass from onResume sees no link and skips routing, and
                                    // startDualPanelActivity passes on no navigation.
                                    Intent routeIntent = getIntent();
                                    if (routeIntent != null) {
                                        routeIntent.removeExtra("navigation");
                                        routeIntent.setData(null);
                                    }
                                }



                            } else {
                                // A successful passwordless login from the link shows a toast and
                                // replaces the data with /first-screen, so later reads of the
                                // intent get that path instead of the login link.
                                if (context.getData().containsKey("passwordlessResult")) {
                                    Boolean didLogin =
                                            (Boolean) context.getData().get("passwordlessResult");
                                    if (didLogin != null && didLogin) {
                                        Util.runOnMainThread(() -> AlertUtil.newToastBuilder()
                                                        .setText(R.string.login_passwordless_login_success_toast_msg)
                                                        .setDuration(IAlertBuilder.Duration.LONG)
                                                        .show());
                                        Intent routeIntent = getIntent();
                                        if (routeIntent != null) {
                                            routeIntent.removeExtra("navigation");
                                            routeIntent.setData(Uri.parse("/first-screen"));
                                        }
                                    }
                                }
                            }

                            // Collects the distinct currentEvent values along the chain of
                            // previous routing contexts; for example, contexts holding events A, B
                            // and A give the set {A, B} of size 2, so hasMultipleEvents becomes
                            // true.
                            Set<String> events = new HashSet<>();
                            RoutingContext currentContext = context;
                            while (currentContext != null) {
                                Object event = currentContext.getData().get("currentEvent");
                                if (event != null) {
                                    events.add(event.toString());
                                }
                                currentContext = currentContext.getPreviousContext();
                            }
                            hasMultipleEvents = events.size() > 1;

                            // Every routed outcome except cancellation goes on to the event
                            // lookup.
                            setStep(Steps.SHOW_MULTI_EVENT_PICKER);
                            return null;
                        });
            });
        } else {
            setStep(Steps.SHOW_MULTI_EVENT_PICKER);
        }
    }

    /**
     * Check if interstitial is due to be displayed.
     */
    private boolean isInterstitialDue() {
        // A missing preference reads as 0, so an interstitial never shown before is due unless the
        // interval is larger than the current epoch time.
        long before = Prefs.getDefault().getLong("PREF_interstitial_last_shown", 0L);
        long diff = System.currentTimeMillis() - before;
        // Converts hours to milliseconds: an interval of 24 gives 24 × 3,600,000 = 86,400,000 ms,
        // and an interval of 0 makes every pass due.
        long every = INFO.getInterstitialIntervalHours() * 60L * 60 * 1000;

        return diff >= every;
    }

    /**
     * Show interstitial if needed
     */
    private void showInterstitial() {

        // is ready to show interstitial
        if (isInterstitialDue()) {
            // The image counts as configured when a drawable with the configured name resolves to
            // a positive resource id.
            boolean imageSet = Reflect.getIdentifier("drawable", INFO.getInterstitialImageName()) > 0;

            if (imageSet || INFO.isInterstitialEnabled()) {
                // showFragment returns false once state has been saved; then no fragment was
                // shown, and the sequence goes on to the intro instead.
                interstitialShown = showFragment(new Interstitial_F());

                if (interstitialShown) {
                    // The Timer fires once after the configured timeout, on its own thread, and
                    // moves on only if the user has not skipped and the activity is started and
                    // not finishing; setStep hands the step to the main thread.
                    new Timer()
                            .schedule(new TimerTask() {
                                // timeout in x many seconds
                                @Override
                                public void run() {
                                    // if not finished on time and not yet finished
                                    if (!interstitialFinished && !stopped && !isFinishing()) {
                                        interstitialFinished = true;
                                        setStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
                                    }
                                }
                            }, TimeUnit.SECONDS.toMillis(INFO.getInterstitialTimeoutSeconds()));
                    return;
                }
            }
        }

        // else display the intro fragment
        setStep(Steps.INTRO);
    }


    /**
     * The terms component's title string is parsed as the URI to open, and any incoming deep link
     * is attached as the redirect query parameter.
     */
    private void showTermsOfUse () {
        Uri termsOfUse = Uri.parse(Product
                .getInstance()
                .getScreenComponent(TosComponent.class)
                .getTitle());
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            termsOfUse = termsOfUse.buildUpon()
                    .appendQueryParameter("redirect", intentUri.toString())
                    .build();
        }

        // Opens the terms in a navigation activity with the terms toolbar colours; the loader
        // stays at SHOW_TERMS_OF_USE meanwhile.
        NavActivityIntent.Builder builder = new NavActivityIntent.Builder();
        builder.setToolbarColorRes(R.color.terms_of_service_actionbar_bg);
        builder.setToolbarTextColorRes(R.color.terms_of_service_actionbar_text);
        builder.setShowToolbar(true);
        NavActivityIntent intent = builder.build();
        intent.start(Loader.this, termsOfUse);
    }




    /**
     * A previous subscription is disposed first, so repeated passes do not deliver two results.
     */
    private void subscribeToEvents() {
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        // firstOrError takes only the first emission of the lookup for the current database name
        // and turns an empty stream into an error; the query runs on the io scheduler, results
        // arrive on the main thread, and any error goes to goToLoginOrExit.
        eventSubscription = new DefaultEventUseCase(Product.getInstance()
                .getAppComponent(MEGComponent.class))
                .findEvents(Model.getDbName())
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent, throwable -> goToLoginOrExit());
    }

    /**
     * Decides whether the user may continue without logging in; for example, with the product
     * enabled and an event not marked login required, needsLogin is false and startup goes on
     * through goToLoginOrExit even for a logged-out user.
     */
    private void handleEvent(EventDTO event) {
        Product product = Product.getInstance();
        boolean needsLogin = false;

        boolean isLoggedIn =
                AttendeeApi.getInstance().hasSyncAccount();

        boolean forcedLogin =
                AttendeeApi.isLoginRequiredOnStart(Controller.getAppContext());

        //If multi event mode, only force a login if the event is marked login required
        needsLogin = product.isEnabled() ? event.isLoginRequired() : forcedLogin;

        if (isLoggedIn || !needsLogin) {
            goToLoginOrExit();
        } else {
            // A logged-out user who must log in either drops the current database name and goes
            // through goToLoginOrExit when the multi-database picker is on, or recovers the
            // password for the event's pid and runs the login check again.
            if (CONFIG.multiDbPickerEnabled()) {
                Model.resetDbName();
                goToLoginOrExit();
            } else {
                product.recoverPassword(EventDTOUtil.toPid(event));
                checkLoginState();
            }
        }
    }



    /**
     * Installs or updates the Play services security provider asynchronously; success moves to the
     * Play services availability check, while a failure either offers the resolution dialog or
     * skips past that check straight to the interstitial.
     */
    private void updateSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                setStep(Steps.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    showPlayServicesDialog(errorCode);
                } else {
                    // Google Play Services isn't available to correct this error. Can't really do anything
                    setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });
    }

    /**
     * Hands the attendee activation flow to this activity; each listener outcome goes to
     * onAttendeeVerified.
     */
    private void verifyAttendee() {
        // The listener's three outcomes are the tri-state result: activated true, declined false,
        // cancelled null.
        AttendeeApi.getInstance().onActivationNeeded(this, new AttendeeApi.OnAttendeeActivatedListener() {
            @Override
            public void onActivated(boolean attendeeFirstActivation) {
                onAttendeeVerified(true);
            }

            @Override
            public void onCancel() {
                onAttendeeVerified(null);
            }

            @Override
            public void onDeclined() {
                onAttendeeVerified(false);
            }
        });
    }

    /**
     * Success, or an account that exists anyway, returns to the event lookup, which now sees the
     * user as logged in. Otherwise a decline shows an error toast; with the picker on, the
     * database name is reset and the picker opens; without it, a cancel closes the whole task,
     * while a decline leaves the loader at its current step.
     */
    private void onAttendeeVerified(Boolean result) {
        {
            boolean isLoggedIn = AttendeeApi.getInstance().hasSyncAccount();
            if ((result != null && result) || isLoggedIn) {
                setStep(Steps.SHOW_MULTI_EVENT_PICKER);
            }
            else {
                if (result != null) {
                    AlertUtil.newToastBuilder().setText(SEMANTICS.loginErrorGenericMessage()).show();
                }
                if (CONFIG.multiDbPickerEnabled()){
                    Model.resetDbName();
                    openEventPicker();
                }
                else if (result == null) {
                    finishAffinity();
                }

            }
        }

    }

    /**
     * Prefers the intent's data URI and falls back to the Parcelable navigation extra; returns
     * null when neither is present.
     */
    private Nav getNavigationFromIntent() {
        Uri navigationUri = getIntent().getData();
        // see if we can get it from an extra as well
        if (navigationUri == null) {
            navigationUri = getIntent().getParcelableExtra("navigation");
        }
        // is it a messaging intent and there is voice response text entered
        // include that into the navigation object
        if (navigationUri != null && navigationUri.getPath() != null && navigationUri.getPath().startsWith("/messages")) {
            // For /messages links, a reply typed into the notification's remote input under
            // extra_voice_reply is copied into the Nav, and the URI is rebuilt from it.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());
            if (remoteInput != null) {
                CharSequence replyText = remoteInput.getCharSequence("extra_voice_reply");
                Nav nav = new Nav(navigationUri);

                if (replyText != null) {
                    nav.setMessage(replyText.toString());
                }

                navigationUri = nav.toAndroidUri(); // back to uri
            }
        }

        return navigationUri != null ? new Nav(navigationUri) : null;
    }

    /**
     * Devices without OpenGL ES 2 skip the Play services check entirely.
     */
    private void checkGoogleMapsAvailable() {

        if (!Util.supportsOpenGlEs2(this)) {
            setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }

        // Only a non-SUCCESS code that the user can resolve stops the sequence for a dialog; every
        // other result goes on to the interstitial.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

        // normal play on success code
        if (result != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                showPlayServicesDialog(result);
            } else {
                // Google Play Services isn't available for some reason, but just continue.
                setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            }
        } else {
            setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
        }

    }

    /**
     * Shows the startup intro if there is one, otherwise moves on to the intro done step.
     */
    private void showIntroIfNeeded() {
        // The intro query runs on the disk thread and the decision is posted back to the main
        // thread, because showIntro starts an activity.
        ThreadManager.diskManager().execute(() -> {
            List<Intro> list = Intro.getIntrosForPage(Intro.IntroPage.STARTUP);

            // A null list is treated the same as an empty one.
            final boolean hasIntro = list != null && !list.isEmpty();

            Util.runOnMainThread(() -> {
                if (hasIntro) {
                    showIntro();
                } else {
                    setStep(Steps.INTRO_DONE);
                }
            });
        });
    }

    /** Cleans up the cache directory between versions. */
    private void cleanupCache() {
        // Runs only when Model.needsUpgrade() reports a change; saving the version code right
        // after makes the cleanup happen once per upgrade.
        if (Model.needsUpgrade()) {
            PrefsGlobal.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            PrefsCache.getInstance().clear();
            Model.saveLastVersionCode();

            Context context = getApplicationContext();
            // The cached record for the featured category request is keyed by its URL, so the same
            // URL is rebuilt here to delete it.
            String key = XomoAPI.getFeaturedCategoryRequest(Model.getAppCode(context)).getUrl();

            // nuke everything related to the cache in the database
            CacheRecordTable.getInstance(context).deleteRecord(key);
            CachePidTable.getInstance(context).deleteAll();
        }
    }

    /**
     * Used as the target of app shortcuts and of the OK button in the multi-database error dialog.
     */
    public static Class getMainActivityClass() {
        return CONFIG.getMainActivityClass();
    }

    /**
     * Method triggered when database has been initialized and is ready to open.
     */
    @Override
    public void onReady() {

        // The download progress dialog is dismissed only while the activity can still show UI.
        if (progressDialog != null && !stopped && !isFinishing()) {
            progressDialog.dismiss();
        }

        setStep(Steps.DATABASE_READY_TO_OPEN);
    }

    /**
     * Handles the result of the intro activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // intro request
        if (requestCode == 213) {
            // intro done
            if (resultCode == 342) {
                // Result 342 moves on to INTRO_DONE, 300 closes the loader, and any other result
                // for request 213, the code showIntro uses, runs the intro check again.
                setStep(Steps.INTRO_DONE);

                // if intro is done we route to first activity
            } else if (resultCode == 300) {
                // intro aborted
                finish();
            } else {
                setStep(Steps.INTRO);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Otto delivers this once onCreate has registered the activity; the database counts as open
     * once Theme.checkImagesCached calls back, and a thrown exception still moves on, so a theme
     * image problem does not block startup.
     */
    @Subscribe
    public void onAppDbInitTasksComplete(DbInitTaskedFinished event) {
        try {
            Theme.checkImagesCached(im -> setStep(Steps.DATABASE_OPEN));
        } catch (Exception ex) {
            Log.warn("Loader", "Error while downloading theme files from the db", ex);

            setStep(Steps.DATABASE_OPEN);
        }
    }

    /**
     * when dialog is cancelled
     */
    @Override
    public void onCancel() {
        // Full app -> go to multi-event picker
        if (CONFIG.multiDbPickerEnabled()) {
            // user can browse
            Model.resetDbName();
            // With the picker enabled, the current database name is dropped and the picker is
            // opened instead.
            openEventPicker();
        }

        // The loader finishes in both cases, so a cancelled download never continues the startup
        // sequence.
        finish();
    }

    /**
     * The orientation is locked before super.onCreate: sensor landscape on tablets, sensor
     * portrait otherwise. The theme helper also runs before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // default orientation
        if (CONFIG.lockDeviceOrientation()) {
            if (Util.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        new LoaderActivityThemer(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loader_layout);

        // if startup not done before, display splash screen
        if (!startupComplete) {
            // The splash appears only on the first run in this process; later passes show the
            // layout without it.
            showFragment(new Splash_F());
        }

        // Registration lets onAppDbInitTasksComplete receive the bus event that moves on to
        // DATABASE_OPEN.
        BusProvider.register(this);
        MultiEventMode.disableMultiEventMode(this);

        dialogController = new DialogController(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Created only at API level N_MR1 or higher, and every use of shortcutManager checks
            // the same level.
            shortcutManager = new ApplicationShortcutManager(Controller.getAppContext(), getMainActivityClass());
        }

        // Runs on each activity creation, before onResume starts the sequence.
        cleanupCache();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a Database listener and disposes any event lookup still
        // running, so neither calls back into a destroyed activity.
        super.onDestroy();
        BusProvider.unregister(this);
        Database.removeListener(this);

        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent matters because each onResume restarts at START and the steps
        // read getIntent(), so a new deep link is routed on the next pass.
        setIntent(intent);
    }

    /**
     * Inform the controller about this event.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dialogController.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume, including the return from the terms or intro screen, restarts the sequence
        // at START; stateSaved is cleared first so fragments can be shown again.
        super.onResume();
        stateSaved = false;
        dialogController.onResume();
        setStep(Steps.START);
    }

    /**
     * Marks the state as saved so that no fragment transactions run afterwards.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also read by onDbUrl, which then skips showing the download dialog.
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The interstitial timer and the dialog callbacks read stopped to skip UI while the
        // activity is not visible.
        stopped = false;
    }

    /**
     * Cleans up the alert dialog
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The error dialog is dismissed on stop; onError builds a new one if it is called again.
        stopped = true;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Method that starts the intro and blocks the UI - this is normally used on first launch after
     * installation.
     */
    protected void showIntro() {
        // The result comes back in onActivityResult under request code 213.
        Intent intro = new Intent(this, LoaderIntroActivity.class);
        startActivityForResult(intro, 213);
    }

    /**
     * Launches the multi-event Picker
     */
    protected void openEventPicker() {
        // MultiEventPicker is given this activity and starts the picker activity; the loader's own
        // step is not changed here.
        new MultiEventPicker(this).startMultiEventActivity();
    }

    // ===================================================================================================
    // === START INTERFACE IMPLEMENTATIONS [OnModelInitializeListener]
    // ===================================================================================================

    @Override
    public void onAccessDenied() {

        // The listener may be called from another thread, so the dialog is built on the main
        // thread and only while the activity is visible; closing it, by OK or otherwise, checks
        // whether an existing database can still be used.
        Util.runOnMainThread(() -> {
            if (!stopped && !isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setNeutralButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.setMessage(SEMANTICS.upgradeAppMessage());

                Dialog dialog = builder.create();
                dialog.setOnDismissListener(dialog1 -> checkDatabaseReady());
                dialog.show();
            }
        });
    }

    @Override
    public void onDbUrl(String value) {
        // The dialog is skipped once state is saved, because a fragment commit after
        // onSaveInstanceState throws; the tag lookup prevents a second dialog when the URL is
        // reported again.
        if (!isFinishing() && !stopped && !stateSaved) {
            if (getSupportFragmentManager().findFragmentByTag("network_download_dialog") == null) {
                final NetworkDownloadDialogFragment dialogFragment = NetworkDownloadDialogFragment.newInstance(value);
                // Its callback is this activity, so onCancel above handles a cancelled download.
                dialogFragment.setCallback(this);
                dialogFragment.show(getSupportFragmentManager(), "network_download_dialog");
            }
        }
    }

    /**
     * Opens google play upgrade activity
     */
    private void openGooglePlayUpgrade (int errorCode) {
        // Callers pass only codes already checked with isUserResolvableError; dismissing the Play
        // services dialog closes the loader, so startup does not continue in this activity after
        // it.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 0);

        dialog.setOnDismissListener(dialog1 -> finish());
        dialog.show();
    }

    /**
     * Show play services update dialog, with the option to continue without it
     */
    private void showPlayServicesDialog (final int errorCode) {
        // Cannot be cancelled, so the user must choose: continuing moves past the Play services
        // checks to the interstitial, and upgrading opens the Play services resolution dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");

        // The message format string takes the app name as its argument.
        String message = String.format(getString(R.string.google_play_services_upgrade_needed), getString(R.string.app_name));

        builder.setMessage(message);
        builder.setNegativeButton(R.string.google_play_services_continue_without, (dialog, which) -> {
            // Continue without
            setStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
        });
        builder.setPositiveButton(R.string.google_play_services_upgrade, (dialog, which) -> {
            // update
            openGooglePlayUpgrade(errorCode);
        });

        builder.setCancelable(false);
        builder.create().show();

    }

    // ===================================================================================================
    // === START INTERFACE IMPLEMENTATIONS [OnModelInitializeListener]
    // ===================================================================================================

    @Override
    public void onError(String message) {
        // Can be called from background work, so the dialog is built on the main thread; it is
        // kept in alertDialog so that onStop can dismiss it.
        Util.runOnMainThread(() -> {
            // interrupted?
            // could be that user left the app and interstitial is not created yet
            if (stopped || isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Loader.this);

            builder.setMessage(message);
            alertDialog = builder.create();

            // multi event mode is able to operate without book cells
            if (CONFIG.multiDbPickerEnabled()) {
                // With the picker on, Try again forces a fresh database initialization, and OK
                // drops the current database name and navigates to the main activity class.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.internet_connection_required_schedule_try_again), (dialog, which) -> {
                    // bring user back to try again
                    Database.initializeForced(getApplicationContext(), Loader.this, true);
                });

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                    // close this version and retry to open
                    Model.resetDbName();
                    Util.navigateTo(Loader.this, getMainActivityClass());
                });

                alertDialog.setOnCancelListener(dialog -> finish());
            } else {
                // Without the picker, Quit closes the loader and Try again runs
                // Database.initialize again with this activity as listener.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.internet_connection_required_schedule_quit), (dialog, which) ->
                        finish());

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.internet_connection_required_schedule_try_again), (dialog, which) -> {
                    // Restart the loader process
                    Database.initialize(getApplicationContext(), Loader.this);
                });

                // Cancelling the dialog, for example with back, closes the loader in both modes.
                alertDialog.setOnCancelListener(dialog -> finish());
            }

            // only show if still valid
            if (!isFinishing()) {
                alertDialog.show();
            }
        });
    }

    /**
     * Shows a fragment
     */
    private boolean showFragment(Fragment fragment) {
        // After onSaveInstanceState no transaction is tried and false is returned;
        // commitAllowingStateLoss does not throw when state is saved, at the cost of the change
        // not being kept in the saved state.
        if (!stateSaved) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replacing keeps one fragment in the container, so the interstitial takes the
            // splash's place.
            transaction.replace(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        }

        return !stateSaved;
    }

    /**
     * Step handler
     */
    private void setStep(Steps step) {
        // Can be called from background threads and timers: the step is stored at once, and
        // runCurrentStep runs through Util.runOnMainThread.
        currentStep = step;

        Util.runOnMainThread(this::runCurrentStep);
    }

    @Override
    public void onSkip() {
        // Shares the interstitialFinished flag with the timeout task, so whichever comes first
        // moves on and the other does nothing.
        if (!interstitialFinished) {
            interstitialFinished = true;

            setStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }


    private void loginWithNav (Nav nav) {
        // Logs in with the token and refresh values from the link; the navigation extra is removed
        // whatever the outcome.
        AttendeeApi.getInstance().loginPasswordless(nav.getToken(), nav.getRefresh(), result -> {
            Intent intent = getIntent();
            if (intent != null) {
                intent.removeExtra("navigation");
            }

            boolean isLoggedIn = AttendeeApi.getInstance().hasSyncAccount();
            // Checked before success: a non-null result without a sync account, even true, opens
            // the event picker when the picker is enabled. For example, result true with no
            // account and the picker on opens the picker instead of continuing.
            if (result != null && !isLoggedIn && CONFIG.multiDbPickerEnabled()) {
                Model.resetDbName();
                openEventPicker();
                return;
            }

            // Otherwise, success or an existing account goes back to the event lookup, and a null
            // or false result with no account takes the failure branch.
            if ((result != null && result) || isLoggedIn) {
                setStep(Steps.SHOW_MULTI_EVENT_PICKER);
            }
            else {
                AlertUtil.newToastBuilder().setText(R.string.api_generic_failure_message).show();
                // A failed link login restarts the sequence; the "navigation" extra and the link
                // data are removed, so it is not retried.
                if (intent != null) {
                    intent.setData(null);
                }
                setStep(Steps.START);
            }
        });
    }

    @Override
    public void onResult(boolean result) {
        // Stores the availability reported for Model.initialize, so DATABASE_AVAILABILITY_CHECKED
        // can choose between initializing and opening the database.
        databaseAvailable = result;

        setStep(Steps.DATABASE_AVAILABILITY_CHECKED);
    }

    @Override
    public void onProgress(int progress) {
        // The horizontal dialog, which cannot be cancelled, is created on the first report and
        // updated on later ones; a value of 100 or more dismisses it, so 40 updates the bar while
        // 100 closes it.
        Util.runOnMainThread(() -> {
            if (!stopped && !isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Loader.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.downloading_new_database);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                progressDialog.setProgress(progress);

                if (progress >= 100) {
                    progressDialog.dismiss();
                }
            }
        });
    }

}
