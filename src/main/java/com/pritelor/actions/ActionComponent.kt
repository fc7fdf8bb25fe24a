/*
 * Holds one action registry for the app and hands it to each use case it creates. All four use
 * cases therefore share the same registry instance unless a subclass overrides registry.
 */
package com.pritelor.actions

import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionDefaultUseCase
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionLoadUseCase
import com.pritelor.actions.integration.domain.ActionReactiveUseCase
import com.pritelor.core.AppComponent

public open class ActionComponent : AppComponent {

    /**
     * Built on first access and then reused. The default lazy delegate is synchronized, so
     * concurrent first reads still get a single instance.
     */
    public open val registry: ActionRegistry by lazy {
        ActionRegistry()
    }

    public open fun createDefaultUseCase(): ActionDefaultUseCase {
        return ActionDefaultUseCase(registry)
    }

    public open fun createReactiveUseCase(): ActionReactiveUseCase {
        return ActionReactiveUseCase(registry)
    }

    public open fun createInvocationUseCase(): ActionInvocationUseCase {
        return ActionInvocationUseCase(registry)
    }

    public open fun createLoadUseCase(): ActionLoadUseCase {
        return ActionLoadUseCase(registry)
    }

    override fun initialize() {}
}
