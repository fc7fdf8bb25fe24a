/*
 * Sends app analytics to Segment. The builder produces an optional Analytics client in init, and
 * each public call goes through runIfReady. runIfReady does nothing while the client is absent;
 * otherwise it reapplies the privacy context from the current config, runs the call, then may
 * flush. The user identity is held in userId, which setIdentity derives from the cluster group and
 * the user id, and which is cleared when the config is anonymous. The client reference and the
 * identity are guarded by this object's lock, and start must run before anything is sent.
 */
package com.pritelor.analytics2.data.segment;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.data.AnalyticsConfig;
import com.pritelor.analytics2.data.AnalyticsService;
import com.pritelor.analytics2.data.Event;
import com.pritelor.analytics2.data.Group;
import com.pritelor.analytics2.data.Screen;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.User;
import com.segment.analytics.Analytics;
import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.ValueMap;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.Util;

import java.util.Set;

public class SegmentAnalyticsService implements AnalyticsService {

    /**
     * SharedPreferences keys under which trackAppVersion remembers the last seen version string
     * and build number between launches.
     */
    private static final String VERSION_KEY = "com.pritelor.analytics2.data.segment.version";
    private static final String BUILD_KEY = "com.pritelor.analytics2.data.segment.build";

    private final SegmentBuilder builder;
    private final AppInfoProvider appInfoProvider;
    private final AnalyticsComponent component;
    private final Helper helper;
    /**
     * Empty until init builds a client, and empty again after stop; it is read and written only
     * through the synchronized getAnalytics and setAnalytics.
     */
    private Optional<Analytics> analytics = Optional.empty();
    /**
     * Segment user id sent by identify and alias; it is null when no user is set or the config is
     * anonymous.
     */
    private String userId = null;

    public SegmentAnalyticsService(
            Context context,
            SegmentConfig segmentConfig,
            AppInfoProvider appInfoProvider,
            AnalyticsComponent component) {
        // The API key is read from SegmentConfig once here and kept in the builder, so every later
        // init builds with this same key.
        this(SegmentBuilder.create(context).setApiKey(segmentConfig.getApiKey()), appInfoProvider,
                component, new Helper());
    }

    private synchronized void setAnalytics(Optional<Analytics> analytics) {
        this.analytics = analytics;
    }

    /**
     * Compares the stored build with the current one and tracks a lifecycle event. With no stored
     * build (-1) it sends "Application Installed"; with stored build 41 and current build 42 it
     * sends "Application Updated" carrying previous_build 41; equal builds send nothing. The
     * current values are stored afterwards in every case, so each install or update is reported
     * once.
     */
    private void trackAppVersion(Analytics analytics) {
        //Build version
        AppInfo appInfo = appInfoProvider.getAppInfo();
        // The version property takes the string returned by getAppName().
        String versionString = appInfo.getAppName();
        int versionCode = appInfo.getBuild();

        SharedPreferences prefs = helper.getPrefs();
        String previousVersion = prefs.getString(VERSION_KEY, null);
        int previousVersionCode = prefs.getInt(BUILD_KEY, -1);
        if (previousVersionCode == -1) {
            Properties properties = new Properties();
            properties.putValue("version", versionString);
            properties.putValue("build", versionCode);
            analytics.track("Application Installed", properties);
        }
        else if (versionCode != previousVersionCode) {
            Properties properties = new Properties();
            properties.putValue("version", versionString);
            properties.putValue("build", versionCode);
            properties.putValue("previous_version", previousVersion);
            properties.putValue("previous_build", previousVersionCode);
            analytics.track("Application Updated", properties);
        }

        prefs.edit()
                .putString(VERSION_KEY, versionString)
                .putInt(BUILD_KEY, versionCode)
                .apply();
    }

    private synchronized Optional<Analytics> getAnalytics() {
        return analytics;
    }

    /**
     * True only for a debug build with a logged-in attendee; runIfReadyWithFlush uses it to decide
     * whether to flush after a call.
     */
    private boolean isTrackingAllowed() {
        return helper.isDebug() && helper.isLoggedIn();
    }

    @Override
    public void reset() {
        // The identity is cleared before the client reset, so a later identify starts from no
        // user; with no client present only the identity is cleared.
        setIdentity(null, null);
        runIfReady(Analytics::reset);
    }

    /**
     * Builds a fresh client, then applies the privacy context and records install or update before
     * publishing it, so no other call can reach the client before that setup. An empty API key
     * leaves analytics empty and makes every later call a no-op.
     */
    synchronized void init() {
        Optional<Analytics> instance = builder.build();

        instance.ifPresent(this::applyContext);
        instance.ifPresent(this::trackAppVersion);
        setAnalytics(instance);
    }

    /**
     * Takes every collaborator directly, including the Helper; the public constructor delegates
     * here.
     */
    SegmentAnalyticsService(
            SegmentBuilder builder,
            AppInfoProvider appInfoProvider,
            AnalyticsComponent component,
            Helper helper) {
        this.builder = builder;
        this.appInfoProvider = appInfoProvider;
        this.component = component;
        this.helper = helper;
    }

    private void runIfReady(Consumer<Analytics> runnable) {
        runIfReadyWithFlush(runnable, false);
    }

    /**
     * Reads the client once, so the context, the call and the flush all act on the same instance
     * even if stop runs concurrently. A flush happens when forceFlush is false and
     * isTrackingAllowed holds; runIfReady always passes false.
     */
    private void runIfReadyWithFlush(
            Consumer<Analytics> runnable,
            boolean forceFlush) {
        Optional<Analytics> analyticsWrapper = getAnalytics();

        analyticsWrapper.ifPresent(this::applyContext);
        analyticsWrapper.ifPresent(runnable);
        analyticsWrapper.ifPresent(analytics -> {
            if (!forceFlush && isTrackingAllowed()) {
                analytics.flush();
            }
        });
    }

    @Override
    public void start() {
        this.init();
    }

    @Override
    public void identify(final User user) {
        // Runs only when a client is present. An anonymous config replaces the user with null,
        // which clears userId and leaves only the app info in the traits.
        runIfReady(analytics -> {
            User identifyingUser = user;

            AnalyticsConfig config = component.getConfig();
            if (config.isAnonymous()) {
                identifyingUser = null;
            }

            AppInfo appInfo = appInfoProvider.getAppInfo();
            String identifiedUserId;
            // Setting and reading the identity under the service lock stops a concurrent alias or
            // reset from changing userId between the two steps.
            synchronized (SegmentAnalyticsService.this) {
                setIdentity(identifyingUser, appInfo);
                identifiedUserId = userId;
            }

            Traits traits = new Traits();
            putUserTraits(traits, identifyingUser);
            putExternalIds(traits, identifyingUser);
            putAppInfo(traits, appInfo, config);

            analytics.identify(identifiedUserId, traits, null);

        });
    }

    @Override
    public void trackGroup(final Group group) {
        // A null group is ignored; otherwise the group's traits are copied into a new Traits map
        // before sending.
        if (group != null) {
            runIfReady(analytics -> {
                Traits traits = new Traits();
                traits.putAll(group.getTraits());
                analytics.group(group.getId(), traits, null);
            });
        }
    }

    @Override
    public void trackEvent(Event event) {
        runIfReady(analytics -> {
            // Every event carries the appInfo traits, including privacySetting. These are merged
            // before the event's own properties, so an event property with the same key overrides
            // them.
            AnalyticsConfig config = component.getConfig();

            AppInfo appInfo = appInfoProvider.getAppInfo();

            Traits traits = new Traits();
            putAppInfo(traits, appInfo, config);

            Properties props = new Properties();
            props.putAll(traits);
            props.putAll(event.getProperties());

            analytics.track(event.getName(), props);
        });
    }

    @Override
    public void stop() {
        // Shutdown runs on the current client, then the reference is emptied, so later calls are
        // no-ops until start builds a new client.
        runIfReady(analytics -> analytics.shutdown());
        setAnalytics(Optional.empty());
    }

    @Override
    public void trackScreen(Screen screen) {
        runIfReady(analytics -> {
            Properties properties = new Properties();
            // Title, path and the screen's traits are nested inside the properties; category and
            // name go as the screen call's own arguments.
            properties.put("title", screen.getTitle());
            properties.put("path", screen.getPath());
            properties.put("traits", screen.getTraits());

            analytics.screen(screen.getCategory(), screen.getName(), properties);
        });
    }

    @Override
    public void alias(final User user) {
        runIfReady(analytics -> {
            // Uses the same identity rule as identify: with an anonymous config or no user, userId
            // becomes null and no alias is sent.
            User identifyingUser = component.getConfig().isAnonymous() ? null : user;
            String aliasedUserId;
            synchronized (SegmentAnalyticsService.this) {
                setIdentity(identifyingUser, appInfoProvider.getAppInfo());
                aliasedUserId = userId;
            }

            if (aliasedUserId != null) {
                analytics.alias(aliasedUserId);
            }
        });
    }

    /**
     * Adds rawEbId for any user, and name and email only when the user has a profile; a null user
     * adds nothing.
     */
    private void putUserTraits(Traits traits, User identity) {
        if (identity != null) {
            traits.putValue("rawEbId", identity.getUserId());

            Optional<Profile> profile = identity.getProfile();
            if (profile.isPresent()) {
                Profile p = profile.get();
                traits.putValue("firstName", p.getFirstName());
                traits.putValue("lastName", p.getLastName());
                traits.putValue("email", p.getEmail());
            }
        }
    }

    /**
     * Builds the Segment id from the cluster group, ":::" and the user id; for example, group "A"
     * and user "42" give "A:::42". A missing user or missing app info clears it.
     */
    private synchronized void setIdentity(User user, AppInfo appInfo) {
        if (user != null && appInfo != null) {
            this.userId = appInfo.getClusterGroupOrDefault() + ":::" + user.getUserId();
        }
        else {
            this.userId = null;
        }
    }

    /**
     * Collects every linked account except EventbaseAccount into a nested externalIds map keyed by
     * provider. When two accounts share a provider, only the one iterated last is kept; a null
     * user adds nothing.
     */
    void putExternalIds(Traits traits, User identity) {
        if (identity != null) {
            Set<Account> accounts = identity.getAccounts();

            Traits externalIds = new Traits();
            for (Account account : accounts) {
                if (account instanceof EventbaseAccount) {
                    continue;
                }

                String type = account.getProvider();
                String value = account.getUserId();

                externalIds.putValue(type, value);
            }

            traits.putValue("externalIds", externalIds);
        }
    }

    /**
     * privacySetting is "off" when the config is disabled, "anonymous" when it is enabled and
     * anonymous, and "full" otherwise. It is nested under appInfo together with the app and event
     * codes, the database versions and the Eventbase scheme and host.
     */
    void putAppInfo(Traits traits, AppInfo appInfo, AnalyticsConfig config) {
        String privacySetting = "off";
        if (config.isEnabled()) {
            privacySetting = config.isAnonymous() ? "anonymous" : "full";
        }

        Traits appInfoTraits = new Traits();
        appInfoTraits.putValue("appCode", appInfo.getAppCode());
        appInfoTraits.putValue("eventCode", appInfo.getEventCode());
        appInfoTraits.putValue("scheduleDbVersion", appInfo.getScheduleVersion());
        appInfoTraits.putValue("attendeeDbVersion", appInfo.getAttendeeVersion());
        appInfoTraits.putValue("eventbaseHostProtocol", appInfo.getEventbaseUri().getScheme());
        appInfoTraits.putValue("eventbaseHost", appInfo.getEventbaseUri().getHost());

        appInfoTraits.putValue("privacySetting", privacySetting);
        traits.putValue("appInfo", appInfoTraits);
    }

    /**
     * Rewrites the client's shared context before each call, because the anonymous flag can change
     * between calls. In anonymous mode the ip is replaced, userId is blanked, and the advertising
     * and device ids are removed. Otherwise they are filled from AppInfo, with adTrackingEnabled
     * true only for a non-empty advertising id.
     */
    private void applyContext(Analytics analytics) {
        boolean anonymous = this.component.getConfig().isAnonymous();

        AnalyticsContext context = analytics.getAnalyticsContext();
        ValueMap contextMap = context.device();
        if (anonymous) {
            context.put("ip", "anonymous");
            context.put("userId", "");
            contextMap.put("adTrackingEnabled", Boolean.valueOf(false));
            contextMap.remove("advertisingId");
            contextMap.remove("id");
        }
        else {
            AppInfo appInfo = appInfoProvider.getAppInfo();
            String advertisingId = appInfo.getAdvertisingId();
            contextMap.put("advertisingId", advertisingId);
            contextMap.put("adTrackingEnabled", Boolean.valueOf(Util.isNotEmpty(advertisingId)));
            contextMap.put("id", appInfo.getDeviceId());
        }

        context.put("userTracking", Boolean.valueOf(!anonymous));
    }

    /**
     * Wraps the static lookups for debug mode, login state and global preferences in instance
     * methods, so the package-private constructor can receive a different Helper.
     */
    static class Helper {

        boolean isDebug() {
            return DebugUtil.isDebug();
        }

        boolean isLoggedIn() {
            return AttendeeApi.getInstance().isLoggedIn();
        }

        SharedPreferences getPrefs() {
            return PrefsGlobal.getInstance().getSharedPrefs();
        }
    }
}
