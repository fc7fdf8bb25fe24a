package com.pritelor.core.model;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.GenericAnalyticsManager;
import com.pritelor.analytics.debug.DebugAnalyticsService;
import com.pritelor.analytics.google.GoogleAnalyticsService;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.CoreModule;
import com.pritelor.core.LazyInitializer;
import com.pritelor.core.Module;
import com.pritelor.core.barcode.BarcodeScannerFactory;
import com.pritelor.core.barcode.GenericBarcodeScannerFactory;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.log.SentryCrashReporter;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.source.EmptyShareScheduleSource;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.detail.DetailSectionProviderFactory;
import com.pritelor.library.feature.logging.CrashReportManager;
import com.pritelor.library.feature.logging.DefaultCrashReportManager;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.service.GenericAudioServiceManager;
import com.pritelor.push.PushModule;
import com.pritelor.screen.ScreenComponent;
import com.pritelor.screen.barcode.BarcodeViewerDialogFragment;
import com.pritelor.screen.search.results.AzimovSearchResultsFragmentFactory;
import com.pritelor.screen.search.results.SearchResultsFragmentFactory;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.adapter.DetailEventAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.adapter.IndexDetailEventAdapter;
import com.selbero.azimov.factories.AccessRestrictionValidatorFactory;
import com.selbero.azimov.factories.CustomMenuItemFactory;
import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.factories.FavoriteIconFactory;
import com.selbero.azimov.factories.GenericProfileTileFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.factories.MeetingSectionFactory;
import com.selbero.azimov.factories.ProfileTileFactory;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.Favorites_EventsList_F;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.interfaces.IExternalOptInApi;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.services.RegistrationApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.voting.VotingConfiguration;
import com.selbero.azimov.voting.VotingFavoriteFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function3;

public class Product {

    private static Product instance;
    private final List<Module> modules = new LinkedList<>();
    private final Map<Class<? extends AppComponent>, AppComponent> appComponents = new HashMap<>();
    private final Map<Class<? extends ScreenComponent>, ScreenComponent> screenComponents = new HashMap<>();
    private final Map<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>> appComponentInitializers = new HashMap<>();
    private final Map<Class<? extends ScreenComponent>, LazyInitializer<? extends ScreenComponent>> screenComponentInitializers = new HashMap<>();
    protected final Context context;
    private NoteSyncApi noteSyncApi;

    private CrashReportManager crashReportManager;
    private GenericAnalyticsManager analyticsManager;
    private AudioServiceManager audioServiceManager;

    protected Product(Context context) {
        this.context = context;

        this.crashReportManager = createCrashReportManager();
        setupCrashReporter(crashReportManager);

        registerCoreModules();

        registerAppComponents();
        registerScreenComponents();
        registerLazyAppComponents();
    }

    public static Product getInstance() {
        return instance;
    }

    private void initAnalytics() {
        final AnalyticsComponent analyticsComponent = getAppComponent(AnalyticsComponent.class);
        analyticsManager = new GenericAnalyticsManager(analyticsComponent);
        setupAnalytics(analyticsManager);
    }

    private void initAppComponents() {
        for (AppComponent component : appComponents.values()) {
            component.initialize();
        }
    }

    private void initAudioService() {
        audioServiceManager = new GenericAudioServiceManager(context);
    }

    private void enableWebDebugging() {
        // Debug web applications via Chrome devtools

        if (!DebugUtil.isDebug()) {
            return;
        }

        WebView.setWebContentsDebuggingEnabled(true);
    }

    private void preloadDetailScreen() {
        ThreadManager.serialManager().execute(() -> {
            DetailScreenComponent component = getScreenComponent(DetailScreenComponent.class);
            registerDetailSectionProviders(component.getSectionProviderFactory());
        });
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notifications.createChannel(context, Notifications.defaultChannelId,
                    context.getString(R.string.notifications_default_channel_name),
                    context.getString(R.string.notifications_default_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    private void initNavigation() {
        final NavigationComponent navigationComponent = getAppComponent(NavigationComponent.class);

        // Initialize each screen and register it with the navigator.
        for (ScreenComponent component : screenComponents.values()) {
            component.initialize();

            Nav.register(component.getTitle(), component.getFragment().getClass().getName());

            navigationComponent.getMenuItemViewHolderFactory()
                    .register(component.getTitle(), component.getMenuItemInflater());
        }
    }

    private void startLazyAppComponents() {
        for (LazyInitializer<? extends AppComponent> initializer : appComponentInitializers.values()) {
            ThreadManager.serialManager().execute(initializer);
        }
    }

    /**
     * Initialize the product and make the <code>getInstance()</code> call available
     * from now on.
     * <p>
     * This method will use the context to find a custom product class that can be used instead of the default
     * one ({@link Product}).
     *
     * @param context The context to initialize all the components with.
     */
    public static void init(Context context) {
        final String CUSTOM_PRODUCT = context.getPackageName() + ".ProductCustom";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(CUSTOM_PRODUCT);
        } catch (ClassNotFoundException cnfe) {
            Log.w("eb.Product", "Class.forName: " + CUSTOM_PRODUCT);
        } catch (Exception e) {
            Log.w("eb.Product", "Class.forName: " + CUSTOM_PRODUCT, e);
        }

        if (clazz == null) {
            Log.w("eb.Product", "No custom product defined: " + CUSTOM_PRODUCT);
        } else {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);

                instance = (Product) constructor.newInstance(context);
            } catch (Exception e) {
                Log.e("eb.Product", "runConstructor", e);
            }
        }

        if (instance == null) {
            instance = new Product(context);
        }

        instance.onAppReady();
        instance.onPostInit();
    }

    protected void initNoteSync() {
        noteSyncApi = new NoteSyncApi();
    }

    public void initialize() {
        createNotificationChannel();

        // Init app components first
        initAppComponents();

        initAnalytics();
        initAudioService();
        initNoteSync();

        startLazyAppComponents();

        initNavigation();

        registerLazyScreenComponents();

        preloadDetailScreen();

        enableWebDebugging();
    }

    protected void registerLazyAppComponents() {
        for (Module module : modules) {
            final ComponentBundle[] appComponents = module.getAppComponents();
            if (appComponents != null) {
                for (ComponentBundle bundle : appComponents) {
                    LazyInitializer initializer = bundle.getLazyInitializer();
                    if (initializer != null) {
                        // noinspection unchecked
                        registerLazyAppComponent(JvmClassMappingKt.getJavaClass(bundle.getKClass()), initializer);
                    }
                }
            }
        }
    }

    protected void registerAppComponents() {
        for (Module module : modules) {
            final ComponentBundle[] appComponents = module.getAppComponents();
            if (appComponents != null) {
                for (ComponentBundle bundle : appComponents) {
                    // noinspection unchecked
                    registerAppComponent(JvmClassMappingKt.getJavaClass(bundle.getKClass()), (AppComponent) bundle.getComponent());
                }
            }
        }
    }

    protected void registerCoreModules() {
        registerModule(new CoreModule(context, this));
        registerModule(new PushModule(context, this));
    }

    protected void registerLazyScreenComponents() {
        for (Module module : modules) {
            final ComponentBundle[] screenComponents = module.getScreenComponents();
            if (screenComponents != null) {
                for (ComponentBundle bundle : screenComponents) {
                    LazyInitializer initializer = bundle.getLazyInitializer();
                    if (initializer != null) {
                        // noinspection unchecked
                        registerLazyScreenComponent(JvmClassMappingKt.getJavaClass(bundle.getKClass()), initializer);
                    }
                }
            }
        }
    }

    protected void registerScreenComponents() {
        for (Module module : modules) {
            final ComponentBundle[] screenComponents = module.getScreenComponents();
            if (screenComponents != null) {
                for (ComponentBundle bundle : screenComponents) {
                    // noinspection unchecked
                    registerScreenComponent(JvmClassMappingKt.getJavaClass(bundle.getKClass()),
                            (ScreenComponent) bundle.getComponent());
                }
            }
        }
    }

    protected CrashReportManager createCrashReportManager() {
        return new DefaultCrashReportManager(
                ThreadManager.serialManager().getExecutorService()
        );
    }

    public AccessRestrictionValidator getAccessRestrictionValidator() {
        return AccessRestrictionValidatorFactory.createValidator();
    }

    @Deprecated
    public List<String> getStyleNames() {
        return DetailsDisplay.EStyle.getAllStyles();
    }

    // region Factory methods and utility.

    /**
     * Subclasses may override this to implement screen-specific lifecycle callbacks.
     *
     * @param activity The activity that is going to use the lifecycle observers.
     */
    public Collection<LifeCycleObserver> getLifeCycleObservers(Activity activity) {
        return new ArrayList<>();
    }

    /**
     * Subclasses may override this to provide a custom details section factory.
     */
    @Deprecated
    public DetailsSectionFactory createDetailsSectionFactory(DataObject item, DetailsView view) {
        if (item.isType("meeting")) {
            return new MeetingSectionFactory(item, view, getScreenComponent(DetailScreenComponent.class));
        }

        return new DetailsSectionFactory(item, view, getScreenComponent(DetailScreenComponent.class));
    }

    /**
     * Implement this to overwrite the event detail adapter.
     */
    public EventAdapter createEventDetailAdapter(FragmentActivity activity, View.OnClickListener actionLinksEnabled) {
        return new EventDetailEventAdapter(activity, actionLinksEnabled);
    }

    public EventAdapter createEventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener, String sectionTitle) {
        return new EventAdapter(activity, cursor, clickListener, sectionTitle);
    }

    public EventAdapter createFavoritesEventsAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener, String sectionTitle) {
        return new FavoritesEventsAdapter(activity, cursor, clickListener, sectionTitle);
    }

    /**
     * Method to extend the index detail section.
     *
     * @param item     Data item to generate a custom view from.
     * @param listener OnClickListener to add to the generated adapter.
     * @return IndexDetailEventAdapter generated from the given item and click listener.
     */
    public EventAdapter createIndexDetailAdapter(FragmentActivity activity, DataObject item, View.OnClickListener listener) {
        return new IndexDetailEventAdapter(activity, item, listener);
    }


    /**
     * Implement this to overwrite the detail adapter.
     */
    public EventAdapter createDetailAdapter(FragmentActivity activity, View.OnClickListener actionLinksEnabled) {
        return new DetailEventAdapter(activity, actionLinksEnabled);
    }

    /**
     * Customization point for the barcode viewer dialog.
     *
     * @param nav Navigation parameters passed to the dialog.
     */
    public DialogFragment createBarcodeViewerDialog(Nav nav) {
        final BarcodeViewerDialogFragment fragment = new BarcodeViewerDialogFragment();

        final Bundle bundle = new Bundle();
        NavUtil.toBundle(nav, bundle);
        fragment.setArguments(bundle);

        return fragment;
    }

    public ProfileTileFactory getProfileTileFactory() {
        return new GenericProfileTileFactory();
    }

    /**
     * Implement this to overwrite the attendee API client.
     */
    public AttendeeApi getAttendeeApi() {
        return new AttendeeApiWithUsernamePassword();
    }

    // endregion

    // region Proxied methods

    /**
     * Implement this to have a custom app-wide URL AuthenticationInfo replacements during
     * browsing.
     *
     * @return A configured instance of {@link UrlAuthReplacer}.
     */
    @NonNull
    public UrlAuthReplacer getUrlAuthReplacer() {
        return new UrlAuthReplacer();
    }

    /**
     * Implement this to have a custom way of getting the registration status of the app.
     *
     * @param context A valid Android context.
     * @param event   The event for which we're requesting the status.
     * @return An instance of {@link RegistrationSession.RegistrationStatus} or null if this is not
     * implemented.
     */
    public RegistrationSession.RegistrationStatus getRegistrationStatus(final Context context,
                                                                        final Event event) {
        return null;
    }

    /**
     * Implement this to have a custom registration API.
     *
     * @return An instance of {@link RegistrationApi}
     */
    @Nullable
    public RegistrationApi getRegistrationApi() {
        return null;
    }

    /**
     * @return false if disabled
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Implement this to change whether the whole app requires a login.
     *
     * @return true if the app must be logged in to, as its settings say.
     */
    public boolean isLoginRequired() {
        return AttendeeApi.isLoginRequiredOnStart(context);
    }

    /**
     * Implement this to provide a custom action links adapter.
     *
     * @param fragment The fragment that has triggered the action.
     * @return null by default.
     */
    public ActionLinksAdapter createActionLinksAdapter(@NonNull AzimovFragment fragment,
                                                       @Nullable Cursor cursor,
                                                       @Nullable String eventId,
                                                       @Nullable Integer actionCount,
                                                       @NonNull ActionLinks_Fragment.OnRowSelectedListener onRowSelectedListener) {
        return null;
    }

    /**
     * Check if the current product has a custom flag activated.
     *
     * @return true if the custom flag is active.
     */
    public boolean isCustomFlagSet() {
        return false;
    }

    /**
     * Implement this to have your own GetSeatsRequest.
     *
     * @param context     The activity the request is created for.
     * @param seatsId     ID of the seatdisplay to request from.
     * @param onDocuments Listener to send the results to.
     * @return request for getting the plan seats
     */
    public GetSeatsRequest createSeatsRequest(Activity context, String seatsId, GetSeatsRequest.OnSeatsResultsListener onDocuments) {
        return new GetSeatsRequest(context, seatsId, onDocuments);
    }

    /**
     * Implement this to write your own Documents request.
     *
     * @return A new request instance that can perform the request of {@link GetDocumentsRequest}.
     */
    public GetDocumentsRequest getDocumentsRequest() {
        return new GetDocumentsRequest();
    }

    /**
     * Implement this to get your loader handled by the product apk
     *
     * @param runnable The runnable you want to execute
     * @param loader   The loader
     */
    public void runWithLoader(Runnable runnable, Loader loader) {
        runnable.run();
    }

    /**
     * @return null by default
     */
    @Deprecated
    public Runnable getPendingAction() {
        return null;
    }

    public boolean hasCustomFeature() {
        return false;
    }

    public SearchResultsFragmentFactory getSearchResultsFragmentFactory() {
        return new AzimovSearchResultsFragmentFactory();
    }

    @NonNull
    public BarcodeScannerFactory getBarcodeScannerFactory() {
        return new GenericBarcodeScannerFactory();
    }

    public FeedbackSyncApi getFeedbackSyncApi() {
        return FeedbackSyncApi.getInstance();
    }

    /**
     * Implement this to use a different favorites fragment.
     *
     * @return A fragment that shows the favorites.
     */
    public Fragment getFavoritesFragment() {
        return new Favorites_EventsList_F();
    }

    public FeedbackList_F getFeedbackFragment() {
        return new FeedbackList_F();
    }

    public IFavoriteFactory getFavoriteFactory() {
        final VotingConfiguration votingConfig = new VotingConfiguration();
        return votingConfig.isVotingEnabled() ? new VotingFavoriteFactory() : new DefaultFavoriteFactory();
    }

    public CustomMenuItemFactory getCustomMenuItemFactory() {
        return new CustomMenuItemFactory();
    }

    public MeetingAdapter getMeetingAdapter() {
        return null;
    }

    /**
     * @return A map of the registered module names to their versions
     */
    public Map<String, String> getModuleDescriptions() {
        final Map<String, String> result = new LinkedHashMap<>();
        for (Module module : modules) {
            result.put(module.getName(), module.getVersion());
        }

        return result;
    }

    /**
     * Implement this if you want to control the icon of the favorite.
     *
     * @return An instance of an {@link IFavoriteIconFactory}.
     */
    @NonNull
    public IFavoriteIconFactory getFavoriteIconFactory() {
        return new FavoriteIconFactory();
    }

    /**
     * Implement this to use your own Opt-In APIs.
     *
     * @return null for default or any instance of a class of {@link IExternalOptInApi}
     */
    public IExternalOptInApi getExternalOptInApi() {
        return null;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public AudioServiceManager getAudioServiceManager() {
        return audioServiceManager;
    }

    public IShareScheduleSource getShareScheduleSource() {
        IShareScheduleSource shareScheduleSource = new EmptyShareScheduleSource();

        if (CONFIG.enableShareMySchedule()) {
            final String shareProvider = CONFIG.shareScheduleSocialNetwork()
                    .toUpperCase(Locale.US);

            SocialNetwork provider;
            try {
                provider = SocialNetwork.valueOf(shareProvider);
            } catch (IllegalArgumentException e) {
                provider = SocialNetwork.NONE;
            }

            switch (provider) {
                case FACEBOOK:
                case LINKEDIN:
                case NONE:
                default:
                    shareScheduleSource = new EmptyShareScheduleSource();
            }
        }

        return shareScheduleSource;
    }

    // endregion

    // region Remote Calls

    public FavoriteSyncApi getFavoriteSyncApi() {
        return new FavoriteSyncApi();
    }

    public NoteSyncApi getNoteSyncApi() {
        return noteSyncApi;
    }

    /**
     * Called after each favorite sync with the proxy, whether it succeeded or not. Implement this
     * to react to it.
     */
    public void onFavoriteSyncResponse() {
    }

    /**
     * Gets the stored external token.
     *
     * @return The token or an empty string if no token was stored.
     */
    @NonNull
    public String getExternalToken() {
        return Sync.getExternalPrefs().getString("external_token", "");
    }

    /**
     * Gets the stored external user id.
     *
     * @return the external user id or an empty string.
     */
    @NonNull
    public String getExternalUserId() {
        return Sync.getExternalPrefs()
                .getString("external_user_id", "");
    }

    // endregion

    // region Component Management

    public final <T extends AppComponent> T getAppComponent(Class<T> clazz) {
        return findComponent(clazz, appComponents.get(clazz));
    }

    public final <T extends ScreenComponent> T getScreenComponent(Class<T> clazz) {
        T component = findComponent(clazz, screenComponents.get(clazz));

        synchronized (screenComponentInitializers) {
            LazyInitializer<T> initializer = (LazyInitializer<T>) screenComponentInitializers.get(clazz);
            if (initializer != null) {
                initializer.run();
                screenComponentInitializers.remove(clazz);
            }

            return component;
        }
    }

    private <K, T extends K> T findComponent(Class<T> clazz, K instance) {
        if (instance == null) {
            throw new IllegalArgumentException("No component found for: " + clazz);
        }

        try {
            return clazz.cast(instance);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + clazz, e);
        }
    }

    protected final void registerModule(Module module) {
        modules.add(module);
        com.pritelor.core.util.Log.logDebug("eb.Product", "Registered " + module.getName() + " (" + module.getVersion() + ")");
    }

    protected final void registerScreenComponent(Class<? extends ScreenComponent> clazz, ScreenComponent component) {
        screenComponents.put(clazz, component);
    }

    protected final <T extends AppComponent> void registerLazyAppComponent(Class<T> clazz, LazyInitializer<T> initializer) {
        T cast = findComponent(clazz, appComponents.get(clazz));
        initializer.setComponent(cast);

        appComponentInitializers.put(clazz, initializer);
    }

    protected final void registerAppComponent(Class<? extends AppComponent> clazz, AppComponent component) {
        appComponents.put(clazz, component);
    }

    protected final <T extends ScreenComponent> void registerLazyScreenComponent(Class<T> clazz, LazyInitializer<T> initializer) {
        T cast = findComponent(clazz, screenComponents.get(clazz));
        initializer.setComponent(cast);

        screenComponentInitializers.put(clazz, initializer);
    }

    // endregion

    // region Customisation methods

    public final CrashReportManager getCrashReportManager() {
        return this.crashReportManager;
    }

    /**
     * Configure the crash report manager and add at least one crash reporter to it.
     */
    protected void setupCrashReporter(CrashReportManager crashManager) {
        crashManager.register(new SentryCrashReporter(this.context));
    }

    protected void setupAnalytics(AnalyticsManager analyticsManager) {
        // Google Analytics is always present.
        analyticsManager.addService(new GoogleAnalyticsService());

        if (Prefs.getInstance().isDebugging()) {
            analyticsManager.addService(new DebugAnalyticsService());
        }
    }

    protected void registerDetailSectionProviders(DetailSectionProviderFactory factory) {
        for (Module module : modules) {
            final Map<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> handlers = module.getDetailsHandlers();
            if (handlers != null) {
                for (Map.Entry<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> handler : handlers.entrySet()) {
                    factory.registerSectionProvider(handler.getKey(), handler.getValue());
                }
            }
        }
    }

    /**
     * Stores the password recovery settings from the given {@link Pid}.
     *
     * @param input An instance of {@link Pid} that contains the result of the call.
     */
    public void recoverPassword(final Pid input) {
        if (!TextUtils.isEmpty(input.getPasswordResetPageUrl())) {
            PrefsCache.getInstance().setString(Settings.getStringOrDefault("CONFIG_favorite_sync_forgot_password", null),
                    input.getPasswordResetPageUrl());
            PrefsCache.getInstance().setBoolean(Settings.getStringOrDefault("CONFIG_password_recovery_enabled", "false"), true);
        }
    }

    /**
     * Implement this to overwrite the details page handlers per item type.
     */
    public DetailsSectionFactory createDetailsSection(DataObject item, DetailsView view) {
        return getScreenComponent(DetailScreenComponent.class).createSectionFactory(item, view);
    }

    /**
     * Implement this to create a custom favorite list item
     *
     * @param cursor A meeting
     * @return The favorite list item
     */
    public FavoriteListItem createMeetingFavoriteItem(Meeting cursor, FragmentActivity activity) {
        return new MeetingFavoriteListItem(cursor, activity);
    }

    // endregion

    // region Deprecated methods

    /**
     * Implement this to change your details page style attributes.
     *
     * @return the style instance
     */
    @Deprecated
    public DetailsDisplay.DisplayStyle createDisplayStyle(String style) {
        return new DetailsDisplay.DisplayStyle(style);
    }

    // endregion

    protected void onPostInit() {
    }

    public void onAppReady() {
    }
}
