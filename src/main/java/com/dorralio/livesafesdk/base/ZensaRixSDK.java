/*
 * Central SDK object that holds the context, access credentials, the signed-in user and the
 * selected organization, and drives session, organization, tip and location-tracking flows. create
 * puts a new instance in a static field that getInstance and the static helpers read, so callers
 * build it with a ZensaRixAuth before using session methods. startSession creates a user, loads
 * and saves that user's organization, registers push, fetches tip types and then starts passive
 * tracking; endSession clears local tables, tracked event ids and in-memory state. Emergency calls
 * open the dialer, optionally submit a tip and start active tracking, recording the tip's id and
 * type value in preferences.
 */
package com.dorralio.livesafesdk.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.zensarix.analytics.AnalyticsManager;
import com.zensarix.analytics.AnalyticsWrapper;
import com.dorralio.analytics.GaAnalyticsWrapper;
import com.dorralio.analytics.GoogleAnalyticsService;
import com.dorralio.analytics.PackageHelper;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.chat.ChatTable;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.common.Theme;
import com.dorralio.livesafesdk.emergency.TrackedEvents;
import com.dorralio.livesafesdk.featuretoggle.FeatureToggle;
import com.dorralio.livesafesdk.login.UserWebService;
import com.dorralio.livesafesdk.organization.OrganizationWebService;
import com.dorralio.livesafesdk.push.PushRegistrationHelper;
import com.dorralio.livesafesdk.tip.EmergencyCall;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipTable;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.Prefs;
import com.dorralio.livesafesdk.utils.Validate;
import com.dorralio.locationtracker.LocationRequestHelper;
import com.dorralio.locationtracker.LocationResultHelper;
import com.dorralio.locationtracker.LocationTracker;
import com.dorralio.locationtracker.LocationUpdatesBroadcastReceiver;
import com.dorralio.locationtracker.LocationUtils;
import com.dorralio.locationtracker.RequestingType;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ZensaRixSDK {
    /**
     * When set through setLocationPendingIntent, getPendingIntent returns this instead of building
     * its own broadcast intent.
     */
    private PendingIntent locationPendingIntent;
    /**
     * Written by create and setInstance and read by the static helpers; null until one of them
     * runs.
     */
    private static ZensaRixSDK INSTANCE;
    /**
     * Held weakly so the SDK does not keep the given context alive; get() returns null once it is
     * collected, and each use here passes that on.
     */
    private final WeakReference<Context> contextWeakReference;
    private final ZensaRixAuth sdkAuth;
    private User user;
    private Organization organization;
    /**
     * Preference name holding the Base64 of the bare access key, compared on each construction by
     * vendorKeyCheck.
     */
    static final String PK_VENDOR_KEY = "hashedKey";
    /**
     * Preference holding the tracked emergency events in TrackedEvents string form; reset to an
     * empty string by endSession and stopEmergencyTracking.
     */
    public static final String PK_EVENT_IDS = "preferencesTrackedEventIds";
    /**
     * Copied from the saved organization on construction, 0 if none was saved, and set to -1 by
     * endSession.
     */
    private int orgId;
    private Tracker tracker;

    public ZensaRixSDK(Context context, ZensaRixAuth zensaRixAuth) {
        Validate.notNull(context, "context");
        Validate.notNull(zensaRixAuth, "zensaRixAuth");

        contextWeakReference = new WeakReference<>(context);
        sdkAuth = zensaRixAuth;
        // Must run before the saved user is loaded, so a user cleared for a changed access key is
        // not read back into the user field.
        vendorKeyCheck(context);
        user = User.getSavedUser(context);
        organization = Organization.getSavedOrg(context);
        if (organization != null) {
            orgId = organization.getId();
        }

        // Logs full request and response bodies for the analytics service built below.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        PackageHelper.Companion.setPackageName(context.getApplicationContext().getPackageName());
        GoogleAnalyticsService ga = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.ga_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(GoogleAnalyticsService.class);

        // Registers the analytics wrapper with the shared AnalyticsManager, the same manager
        // addAnalyticsWrapper adds to.
        AnalyticsManager.Companion.addWrapper(new GaAnalyticsWrapper(ga));
    }

    /**
     * Copies chat text, hint text and the anonymous-disabled flag from the first organization type
     * with the same value onto newType, and returns whether one was found; fetchTipTypes uses the
     * result as its filter.
     */
    private boolean applyCustomizations(List<TipType> existingCustomizations, TipType newType) {
        for (TipType existing : existingCustomizations) {
            if (existing.getValue() == newType.getValue()) {
                newType.setChatText(existing.getChatText());
                newType.setHintText(existing.getHintText());
                newType.setAnonymousDisabled(existing.isAnonymousDisabled());
                return true;
            }
        }
        return false;
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in, for example "tel:12345", without
     * placing the call; NEW_TASK is set because the context need not be an activity. The activity
     * starts only when one can handle the intent, and that check is the return value.
     */
    private boolean call(Context context, String number) {
        String callUrl = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(callUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean handleIntent = canHandleIntent(context, intent);
        if (handleIntent) {
            context.startActivity(intent);
        }

        return handleIntent;
    }

    private static boolean canHandleIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        final int intentCount = resolveInfoList.size();
        return intentCount > 0;
    }

    /**
     * Each call builds a new instance and replaces the static one, so an instance held from an
     * earlier call is no longer what getInstance returns.
     */
    public static ZensaRixSDK create(Context context, ZensaRixAuth auth) {
        ZensaRixSDK.INSTANCE = new ZensaRixSDK(context, auth);
        return INSTANCE;
    }

    public static ZensaRixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * True as soon as a user object exists, including one restored from preferences, whether or
     * not the user has a first name.
     */
    public static boolean isSessionStarted() {
        return (ZensaRixSDK.getInstance() != null && ZensaRixSDK.getInstance().getUser() != null);
    }

    /**
     * Stricter than isSessionStarted: the user must also have a non-empty first name.
     */
    public static boolean isUserRegistered() {
        return (ZensaRixSDK.getInstance() != null &&
                ZensaRixSDK.getInstance().getUser() != null &&
                !TextUtils.isEmpty(ZensaRixSDK.getInstance().getUser().getFirstName()));
    }

    public static void setInstance(ZensaRixSDK sdk) {
        ZensaRixSDK.INSTANCE = sdk;
    }

    /**
     * Clears the saved user when no vendor key was stored before, or when the stored one differs
     * from the current key's. This stops a session from carrying over between access keys. The
     * current key's encoding is then stored, matching ZensaRixAuth.getHashedKey.
     */
    private void vendorKeyCheck(Context context) {
        String hashedKey = Prefs.with(context).read(PK_VENDOR_KEY);
        if (TextUtils.isEmpty(hashedKey)) {
            User.clearUser(context);

        } else if (!TextUtils.isEmpty(sdkAuth.getHashedKey()) && !sdkAuth.getHashedKey().equals(hashedKey)) {
            // Reached only when both encodings are non-empty and differ; if the auth object has no
            // hashed key, the saved user is kept.
            User.clearUser(context);
        }

        try {
            Prefs.with(context).write(PK_VENDOR_KEY, Base64.encodeToString(sdkAuth.getKey().getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void addAnalyticsWrapper(AnalyticsWrapper wrapper) {
        AnalyticsManager.Companion.addWrapper(wrapper);
    }

    /**
     * Tracked event ids are cleared and location tracking is killed before the user and callback
     * checks, so both happen even when those checks fail. The in-memory user, organization and
     * orgId are cleared right after destroy is subscribed, not when it finishes, and both outcomes
     * of destroy report through onSuccess.
     */
    public void endSession(final Result<Void> onSuccess, Result<Throwable> onError) {
        Prefs.with(getContext()).write(PK_EVENT_IDS, "");

        LocationTracker.getInstance(contextWeakReference.get()).killTracking();

        Validate.userExists();
        Validate.notNull(onSuccess, "onSuccess");
        Validate.notNull(onError, "onError");

        // The local tip and chat tables are emptied before destroy is requested, so they are
        // emptied whatever its outcome.
        TipTable.init(contextWeakReference.get()).reset();
        ChatTable.init(contextWeakReference.get()).reset();

        getUser().destroy(contextWeakReference.get())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onSuccess.call(null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSuccess.call(null);
                    }
                });
        user = null;
        organization = null;
        orgId = -1;
    }

    /**
     * Needs organization to be set, since its tip types are read first. Every fetched type is
     * written to the table whether or not it matched; the filter only decides which types reach
     * the list, which the empty subscriber drops, so the subscription exists to run the writes.
     * For example, with fetched values 1, 2 and 3 and an organization type of value 2, all three
     * are stored and only type 2 carries the organization's texts.
     */
    public void fetchTipTypes() {
        final TipTypeTable table = TipTypeTable.init(getInstance().getContext());
        final List<TipType> orgTypes = organization.getAllTipTypes();
        new TipTypeWebService(ZensaRixSDK.getInstance().getContext()).getTipTypes()
                .flatMapIterable(new Func1<List<TipType>, Iterable<TipType>>() {
                    @Override
                    public Iterable<TipType> call(List<TipType> tipTypes) {
                        return tipTypes;
                    }
                })
                .filter(new Func1<TipType, Boolean>() {
                    @Override
                    public Boolean call(TipType tipType) {
                        Boolean updated = applyCustomizations(orgTypes, tipType);
                        table.replace(tipType);
                        return updated;
                    }
                })
                .toList()
                .subscribe(new Action1<List<TipType>>() {
                    @Override
                    public void call(List<TipType> tipTypes) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Validates the SDK first; may return null after the context is collected.
     */
    public Context getContext() {
        Validate.sdk();
        return contextWeakReference.get();
    }

    public Organization getOrganization() {
        return organization;
    }

    public int getOrganizationId() {
        Validate.sdk();
        return orgId;
    }

    /**
     * Without a custom intent, a broadcast to LocationUpdatesBroadcastReceiver is built on each
     * call with request code 0 and FLAG_UPDATE_CURRENT, so repeated calls resolve to the same
     * pending intent.
     */
    public PendingIntent getPendingIntent() {
        PendingIntent pendingIntent = locationPendingIntent;
        if (pendingIntent == null) {

            Intent mLocationUpdatesIntent = new Intent(contextWeakReference.get(), LocationUpdatesBroadcastReceiver.class);
            mLocationUpdatesIntent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);

            pendingIntent = PendingIntent.getBroadcast(
                    contextWeakReference.get(),
                    0,
                    mLocationUpdatesIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        return pendingIntent;
    }

    public ZensaRixAuth getSdkAuth() {
        Validate.sdk();
        return sdkAuth;
    }

    /**
     * Fetches tips for the current user; on failure the error is only printed and onSuccess is not
     * called.
     */
    public void getTips(final Result<List<Tip>> onSuccess) {
        TipsWebservice tipsWebservice = new TipsWebservice(getContext());
        tipsWebservice.getTips(getUser().getId())
                .subscribe(new Action1<List<Tip>>() {
                    @Override
                    public void call(List<Tip> tips) {
                        onSuccess.call(tips);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public Tracker getTracker() {
        return tracker;
    }

    public User getUser() {
        return user;
    }

    /**
     * True only when LocationRequestHelper reports an ACTIVE request; any other requesting type
     * gives false.
     */
    public boolean isEmergencyTracking() {
        RequestingType type = LocationRequestHelper.getRequestingType(contextWeakReference.get());
        return type == RequestingType.ACTIVE;
    }

    /**
     * A missing number fails at once through onFail without dialing. Otherwise the dialer is
     * opened first and its result is not checked, so the tip is still submitted when no dialer
     * exists. With a tip type id, a non-anonymous tip is built from the message, the type in
     * TipTypeTable (filled by fetchTipTypes) and the current organization id.
     */
    public void makeCall(EmergencyCall emergencyCall, final Result<Tip> onSuccess, final Result<Exception> onFail) {

        if (TextUtils.isEmpty(emergencyCall.getNumber())) {
            onFail.call(new IllegalArgumentException(getContext().getString(R.string.emergency_call_error_missing_number)));
            return;
        }

        call(getContext(), emergencyCall.getNumber());

        if (emergencyCall.getTipTypeId() != null) {
            Tip tip = new Tip.Builder().setDescription(emergencyCall.getMessage()).setAnonymous(false)
                    .setType(TipTypeTable.getInstance().get(emergencyCall.getTipTypeId())).setOrgId(getInstance().getOrganizationId())
                    .build();

            // On submission success onSuccess runs before active tracking starts with a
            // notification; a tracking failure only shows a toast, and a submission failure
            // reaches onFail as a generic exception.
            tip.submitTip(new Result<Tip>() {
                                        @Override
                                        public void call(Tip tip) {
                                            onSuccess.call(tip);
                                            ZensaRixSDK.this.startEmergencyTracking(tip, new Result<Void>() {
                                                @Override
                                                public void call(Void aVoid) {

                                                }
                                            }, new Result<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    Toast.makeText(ZensaRixSDK.this.getContext(), ZensaRixSDK.this.getContext().getString(R.string.unable_to_start_tracking), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }, new Result<Tip>() {
                                        @Override
                                        public void call(Tip tip) {
                                            onFail.call(new Exception(ZensaRixSDK.this.getContext().getString(R.string.emergency_call_tip_fail)));
                                        }
                                    }
            );
        } else {
            //onsuccess tip should probably not have null param
            onSuccess.call(null);
        }
    }

    public void setLocationPendingIntent(PendingIntent pendingIntent) {
        locationPendingIntent = pendingIntent;
    }

    /**
     * Requires a user and an id above zero. The organization id the server returns is used to load
     * the customization, which is stored before fetchTipTypes runs, because fetchTipTypes reads
     * the stored organization's tip types.
     */
    public void setOrganization(int id, final Result<Integer> onSuccess, final Result<Throwable> onError) {
        Validate.userExists();
        Validate.bool(id > 0, "invalid organization id: " + id);

        final OrganizationWebService o = new OrganizationWebService(contextWeakReference.get());
        new UserWebService(contextWeakReference.get()).setOrganization(id)
                .flatMap(new Func1<Integer, Observable<Organization>>() {
                    @Override
                    public Observable<Organization> call(Integer organizationId) {
                        return o.getOrganizationCustomization(organizationId);
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization organization) {
                        setOrganization(organization);
                    }
                })
                .map(new Func1<Organization, Integer>() {
                    @Override
                    public Integer call(Organization organization) {
                        return organization.getId();
                    }
                })
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        fetchTipTypes();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer organizationId) {
                        onSuccess.call(organizationId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError.call(throwable);
                    }
                });
    }

    public void setTheme(Theme theme) {
        Validate.sdk();
        Validate.notNull(theme, "theme");
        Prefs.with(contextWeakReference.get()).writeTheme(theme);
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void startEmergencyTracking(Tip tip, Result<Void> onSuccess, Result<Throwable> onError) {
        startEmergencyTracking(tip, true, onSuccess, onError);
    }

    public void startEmergencyTrackingNoNotification(Tip tip, Result<Void> onSuccess, Result<Throwable> onError) {
        startEmergencyTracking(tip, false, onSuccess, onError);
    }

    /**
     * Passive tracking is not started over active emergency tracking. If starting it throws
     * IllegalStateException, onError is called and then onSuccess too, since onSuccess follows
     * whenever location services are on.
     */
    public void startPassiveTracking(Result<Void> onSuccess, Result<Throwable> onError) {
        if (LocationUtils.isLocationServicesOn(getContext())) {

            if (!isEmergencyTracking()) {
                try {
                    LocationTracker.getInstance(contextWeakReference.get()).startPassiveTracking(getPendingIntent());
                } catch (IllegalStateException e) {
                    onError.call(e);
                }
            }

            onSuccess.call(null);
        } else {
            onError.call(new IllegalStateException(getContext().getString(R.string.error_location_services_off)));
        }
    }

    /**
     * Runs the chain on the io scheduler and delivers results on the main thread. The new user is
     * stored before its organization is requested; the organization is then stored and saved, push
     * registration is sent only for a non-empty fcmToken, and tip types are fetched. On success,
     * passive tracking starts and its failures are only printed; any error in the chain reaches
     * onError.
     */
    public void startSession(final Result<Void> onSuccess, final Result<Throwable> onError, final String fcmToken) {

        Validate.sdk();
        Validate.notNull(onSuccess, "onSuccess");
        Validate.notNull(onError, "onError");


        User.create(contextWeakReference.get(), fcmToken)
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User newUser) {
                        user = newUser;
                    }
                })
                .flatMap(new Func1<User, Observable<Organization>>() {
                    @Override
                    public Observable<Organization> call(User user) {
                        OrganizationWebService orgWebService = new OrganizationWebService(contextWeakReference.get());
                        return orgWebService.getOrganizationCustomization(user.getOrgId());
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization organization) {
                        // Uses the user and organization produced by this chain, before
                        // setOrganization fetches and saves the organization's toggles.
                        if(user != null){
                            FeatureToggle.INSTANCE.getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser(user.getId(), organization.getId(),contextWeakReference.get());
                        }
                        setOrganization(organization);
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization org) {
                        orgId = org.getId();
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization org) {
                        Organization.saveOrg(getContext(), org);
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization organization) {
                        if (!com.zensarix.reactive.TextUtils.isEmpty(fcmToken)) {
                            PushRegistrationHelper.sendRegistrationToServer(fcmToken, contextWeakReference.get());
                        }
                    }
                })
                .doOnNext(new Action1<Organization>() {
                    @Override
                    public void call(Organization organization) {
                        fetchTipTypes();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Organization>() {
                    @Override
                    public void call(Organization o) {
                        onSuccess.call(null);
                        ZensaRixSDK.this.startPassiveTracking(new Result<Void>() {
                            @Override
                            public void call(Void aVoid) {

                            }
                        }, new Result<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onError.call(throwable);
                    }
                });

        // Runs right after subscribing, so it uses the user and orgId already held, such as those
        // restored in the constructor; the chain's new user may not be set yet.
        if(user != null){
            FeatureToggle.INSTANCE.getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser(user.getId(), orgId,contextWeakReference.get());
        }
    }

    /**
     * Resets tracked events, stops active tracking and cancels the emergency notification by its
     * fixed id; passive tracking is not restarted here.
     */
    public void stopEmergencyTracking() {
        Prefs.with(getContext()).write(PK_EVENT_IDS, "");
        LocationTracker.getInstance(contextWeakReference.get()).stopActiveTracking();
        NotificationManager mNotificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(LocationResultHelper.EMERGENCY_NOTIFICATION_ID);
    }

    /**
     * Reloads the user from preferences, replacing the in-memory one.
     */
    void updateUser() {
        user = User.getSavedUser(getContext());
    }

    /**
     * Only when location services are on: active tracking starts with getPendingIntent, the
     * notification is shown if asked, and the tip's id is added with its type value to the tracked
     * events read from preferences and written back, so earlier events are kept. onSuccess runs
     * only after that write; an IllegalStateException from any of these steps goes to onError.
     */
    private void startEmergencyTracking(Tip tip, boolean shouldNotify, Result<Void> onSuccess, Result<Throwable> onError) {
        if (LocationUtils.isLocationServicesOn(getContext())) {

            try {
                LocationTracker.getInstance(contextWeakReference.get()).startActiveTracking(getPendingIntent());
                if (shouldNotify) {
                    LocationResultHelper helper = new LocationResultHelper(contextWeakReference.get(), null);
                    helper.showEmergencyNotification();
                }
                TrackedEvents trackedEvents = TrackedEvents.fromPrefString(Prefs.with(getContext()).read(PK_EVENT_IDS));
                trackedEvents.put(tip.getId(), tip.getType().getValue());
                Prefs.with(getContext()).write(PK_EVENT_IDS, trackedEvents.toPrefString());
                onSuccess.call(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onError.call(e);
            }
        } else {
            // This message is a literal, unlike the resource string used by startPassiveTracking.
            onError.call(new IllegalStateException("Location Services Off"));
        }
    }

    /**
     * Sets orgId and the field, requests the organization's feature toggles from the API, then
     * saves the organization with Organization.saveOrg.
     */
    public void setOrganization(Organization organization) {
        orgId = organization.getId();
        this.organization = organization;

        FeatureToggle.INSTANCE.getOrgFeatureToggleFromApi(organization.getId(), contextWeakReference.get());

        Organization.saveOrg(getContext(), organization);
    }
}
