package com.pritelor.core.model;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.core.AppComponent;
import com.pritelor.core.util.DeviceUtil;
import com.pritelor.core.util.Log;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides application info
 */
public class AppInfoProvider implements AppComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Our internal holder for known info (so we can update each piece separately)
     */
    public static class Fields {

        String deviceId;

        String advertisingId;

        String brand;

        String device;

        String model;

        String osVersion;

        String packageName;

        String productVersion;

        String appVersion;

        int buildNumber;

        String schemaVersion;

        Uri baseUrl;

        String databaseName;

        int databaseVersion;

        String attendeeInfo;

        String clusterGroup;

        String attendeeGroupCode;
    }

    private final Context context;
    private final Fields info = new Fields(); // we use fields internally, but return with defensive copy via getAppInfo()
    private final BehaviorSubject<AppInfo> infoSubject = BehaviorSubject.create();

    public AppInfoProvider(Context context) {
        this.context = context;

        Model.addUpdateListener(this);
        BusProvider.register(this);
    }

    /**
     * We read the advertising id asynchronously - so when we refresh data, we see whether this is available and
     * copy to field.
     */
    private void applyPendingInfo() {
        // The task is replaced on every initialize(). Until it finishes, advertisingId keeps the
        // value from the previous load, or null on the first load.
        if (pendingInfo != null) {
            if (pendingInfo.isDone() && !pendingInfo.isCancelled()) {
                try {
                    // A zero timeout never waits, because isDone() was checked above.
                    info.advertisingId = pendingInfo.get(0, TimeUnit.MILLISECONDS);
                    // After a successful read, later calls skip the task. If the task failed, it
                    // is kept, so each later call logs the error again until the next
                    // initialize().
                    pendingInfo = null; // release
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    Log.logTaggedMessage("AppInfoProvider", e.getMessage());
                }
            }
        }
    }

    /**
     * Push current info changes to listeners
     */
    private void notifyInfoChanged() {
        // BehaviorSubject replays the latest copy to new subscribers, and each emission is a
        // separate AppInfo built from the fields.
        infoSubject.onNext(getAppInfo());
    }

    /**
     * Forces complete reload of data
     */
    @Override
    public void initialize() {
        com.selbero.azimov.model.Prefs userPreferences = com.selbero.azimov.model.Prefs.getDefault();
        PrefsGlobal globalPreferences = PrefsGlobal.getInstance();
        String deviceId = DeviceUtil.getDeviceId(context);
        // A null device id is stored as "" so that consumers never see null here.
        info.deviceId = deviceId == null ? "" : deviceId;
        info.brand = Build.BRAND;
        info.device = Build.DEVICE;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.packageName = context.getPackageName();
        info.productVersion = context.getString(R.string.product_version);
        info.appVersion = Util.getVersionName();
        info.buildNumber = Util.getVersionCode();
        info.schemaVersion = Model.getAppCode(context);
        info.databaseName = Model.getDbName();
        info.baseUrl = Uri.parse(EbApiEndpoint.getBaseUrl());
        info.databaseVersion = Database.getDbVersion();
        info.attendeeInfo = AttendeeApi.getInstance().fetchDbVersion(context);
        info.clusterGroup = globalPreferences.getString("app_info_cluster_group", context.getString(R.string.cluster_group));
        info.attendeeGroupCode = userPreferences.getString("app_info_attendee_group_code", "");

        // This uses the same rule as setClusterGroup(): an empty stored value or an empty default
        // becomes null.
        if (TextUtils.isEmpty(info.clusterGroup)) {
            info.clusterGroup = null;
        }

        // When the task completes, nothing is emitted. The new id reaches observers only on the
        // next notifyInfoChanged() or getAppInfo().
        pendingInfo = new FutureTask<>(Util::getAdvertisingId);  // asynchronously re-load ad id
        ThreadManager.diskManager().execute(pendingInfo);

        notifyInfoChanged();
    }

    /**
     * Observe for changes in the app info
     * @return app info data
     */
    public Observable<AppInfo> observeInfo() {
        // Nothing is emitted until the first initialize() or setter call. Late subscribers get
        // the latest value immediately.
        return infoSubject;
    }

    /**
     * This value lasts only until the next initialize(), which reads Model.getDbName() again.
     */
    public void setDatabaseName(String databaseName) {
        this.info.databaseName = databaseName;
        notifyInfoChanged();
    }

    /**
     * Database has been updated - update
     */
    @Override
    public void onDatabaseUpdateComplete() {
        // Only the version is refreshed; the other fields keep their last loaded values.
        info.databaseVersion = Database.getDbVersion();
        notifyInfoChanged();
    }

    /**
     * Create a version of app info that is not internally modifiable.
     */
    public AppInfo getAppInfo() {
        // Reading has a side effect: a finished advertising id lookup is copied into the fields
        // first.
        applyPendingInfo();
        return new AppInfo(info);
    }

    private FutureTask<String> pendingInfo;

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady e) {
        // Called through the Otto bus registration made in the constructor.
        info.attendeeInfo = AttendeeApi.getInstance().fetchDbVersion(context);
        notifyInfoChanged();
    }

    /**
     * Store globally (vs user preferences)
     * @param clusterGroup the cluster group.  If null the configured default is used; an empty value is stored as null.
     */
    public void setClusterGroup(String clusterGroup) {
        // Null falls back to the resource default. The empty check then runs on that result too,
        // so null is what gets persisted.
        if (clusterGroup == null) {
            clusterGroup = context.getString(R.string.cluster_group);
        }
        if (TextUtils.isEmpty(clusterGroup)) {
            clusterGroup = null;
        }
        info.clusterGroup = clusterGroup;
        PrefsGlobal.getInstance().putString("app_info_cluster_group", clusterGroup);
        notifyInfoChanged();
    }

    /**
     * Attendee group code
     * @param attendeeGroupCode
     */
    public void setAttendeeGroupCode(String attendeeGroupCode) {
        // Stored exactly as given, with no empty-to-null normalization, unlike the cluster group.
        info.attendeeGroupCode = attendeeGroupCode;
        com.selbero.azimov.model.Prefs.getDefault().putString("app_info_attendee_group_code", attendeeGroupCode);
        notifyInfoChanged();
    }
}
