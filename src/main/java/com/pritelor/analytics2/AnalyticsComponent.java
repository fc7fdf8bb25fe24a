/*
 * Exposes the analytics use cases, configuration and manager as one app component. The lazy
 * initializer takes the manager, config, lifecycle and identify use cases from it, and
 * GenericAnalyticsManager reads tracking state through getAnalyticsUseCase.
 */
package com.pritelor.analytics2;

import com.pritelor.analytics2.data.AnalyticsConfig;
import com.pritelor.analytics2.data.AnalyticsManager;
import com.pritelor.analytics2.domain.AnalyticsAliasUseCase;
import com.pritelor.analytics2.domain.AnalyticsGroupUseCase;
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase;
import com.pritelor.analytics2.domain.AnalyticsLifecycleUseCase;
import com.pritelor.analytics2.domain.AnalyticsScreenUseCase;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.analytics2.domain.AnalyticsUseCase;
import com.pritelor.core.AppComponent;

public interface AnalyticsComponent extends AppComponent {

    AnalyticsScreenUseCase getScreenUseCase();

    AnalyticsUseCase getAnalyticsUseCase();

    AnalyticsTrackUseCase getTrackUseCase();

    AnalyticsGroupUseCase getGroupUseCase();

    AnalyticsAliasUseCase getAliasUseCase();

    AnalyticsConfig getConfig();

    AnalyticsScreenUseCase getLegacyScreenUseCase();

    AnalyticsIdentifyUseCase getIdentifyUseCase();

    /**
     * Must return the same manager on every call, or services added during initialization would
     * not receive later calls.
     */
    AnalyticsManager getManager();

    AnalyticsLifecycleUseCase getLifecycleUseCase();

}
