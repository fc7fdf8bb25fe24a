/*
 * Sets up analytics when the component is first initialized: it looks up the user manager and app
 * info from the Product singleton, then registers Segment and Firebase services on the component's
 * manager, starts or stops them from the stored enabled flag, starts lifecycle tracking and
 * identifies the current user, in that order.
 */
package com.pritelor.analytics2;

import android.content.Context;

import com.pritelor.analytics2.data.AnalyticsConfig;
import com.pritelor.analytics2.data.AnalyticsManager;
import com.pritelor.analytics2.data.firebase.DefaultFirebaseConfig;
import com.pritelor.analytics2.data.firebase.FirebaseAnalyticsService;
import com.pritelor.analytics2.data.firebase.FirebaseAnalyticsWrapper;
import com.pritelor.analytics2.data.segment.SegmentAnalyticsService;
import com.pritelor.analytics2.data.segment.SegmentConfig;
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase;
import com.pritelor.analytics2.domain.AnalyticsLifecycleUseCase;
import com.pritelor.core.LazyInitializer;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;

public class DefaultAnalyticsLazyInitializer extends LazyInitializer<AnalyticsComponent> {

    private final Context context;

    public DefaultAnalyticsLazyInitializer(final Context context) {
        this.context = context;
    }

    @Override
    protected final void initialize(final AnalyticsComponent component) {
        final UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
        final AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);

        configure(component, userManager, appInfoProvider);
    }

    /**
     * Package-visible and taking its dependencies as parameters, so it can run without the Product
     * singleton; services must be added before start or stop, because those walk the set as it is
     * at call time.
     */
    final void configure(
            final AnalyticsComponent component,
            final UserManager userManager,
            final AppInfoProvider appInfoProvider
    ) {
        final AnalyticsManager analyticsManager = component.getManager();

        addServices(component, analyticsManager, appInfoProvider);
        applyEnabledState(analyticsManager, component.getConfig());
        startLifecycle(component.getLifecycleUseCase());
        identifyUser(userManager, component.getIdentifyUseCase());
    }

    /**
     * Protected so a subclass can register other services; configure calls it before the enabled
     * state is applied.
     */
    protected void addServices(final AnalyticsComponent component, final AnalyticsManager analyticsManager, final AppInfoProvider appInfoProvider) {
        analyticsManager.addService(new SegmentAnalyticsService(context, new SegmentConfig(context), appInfoProvider, component));
        // Firebase receives a factory for its wrapper instead of an instance, leaving construction
        // of the wrapper to that service.
        analyticsManager.addService(new FirebaseAnalyticsService(() -> new FirebaseAnalyticsWrapper(context), new DefaultFirebaseConfig(), appInfoProvider, component));
    }

    private void applyEnabledState(final AnalyticsManager analyticsManager, final AnalyticsConfig config) {
        // When disabled the services are explicitly stopped, and the manager's own config check
        // also drops later dispatches.
        if (config.isEnabled()) {
            analyticsManager.start();
        } else {
            analyticsManager.stop();
        }
    }

    private void startLifecycle(final AnalyticsLifecycleUseCase analyticsLifecycleUseCase) {
        analyticsLifecycleUseCase.startLifecycleTracking();
    }

    private void identifyUser(final UserManager userManager, final AnalyticsIdentifyUseCase analyticsIdentifyUseCase) {
        analyticsIdentifyUseCase.identify(userManager.getUser());
    }

}
