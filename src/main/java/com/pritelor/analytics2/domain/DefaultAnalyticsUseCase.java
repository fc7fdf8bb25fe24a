/*
 * Applies the user's analytics choices by writing them to the shared AnalyticsConfig. Enabling and
 * disabling also start or stop both the component's manager and the product's manager, and a
 * tracking change resets the component's manager.
 */
package com.pritelor.analytics2.domain;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.data.AnalyticsManager;
import com.pritelor.core.model.Product;

public class DefaultAnalyticsUseCase implements AnalyticsUseCase {

    private final AnalyticsComponent component;
    private final Product product;
    private final AnalyticsManager analyticsManager;

    public DefaultAnalyticsUseCase(
            AnalyticsComponent component,
            Product product) {
        this.component = component;
        this.analyticsManager = component.getManager();
        this.product = product;
    }

    @Override
    public void enable() {
        // The enabled flag is set before start, so services that read the config while starting
        // already see it.
        component.getConfig().setEnabled(true);
        analyticsManager.start();
        product.getAnalyticsManager().start();
    }

    @Override
    public void disable() {
        component.getConfig().setEnabled(false);
        analyticsManager.stop();
        product.getAnalyticsManager().stop();
    }

    /**
     * Tracking counts as allowed exactly when the config is not anonymous, which is the inverse of
     * the value setTrackingEnabled stores.
     */
    @Override
    public boolean isTrackingAllowed() {
        return !component.getConfig().isAnonymous();
    }

    @Override
    public boolean isEnabled() {
        return component.getConfig().isEnabled();
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        component.getConfig().setAnonymous(!enabled);
        // A reset lets running services drop the identity under the changed anonymous flag.
        analyticsManager.reset();
    }
}
