/*
 * On lazy initialization of the action component, installs the default view definition factory
 * globally. It then runs the configuration block against the component's registry, where providers
 * can be registered.
 */
package com.pritelor.actions

import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.integration.view.DefaultViewDefinitionFactory
import com.pritelor.core.LazyInitializer

public class ActionLazyInit(
    private val block : ActionRegistry.() -> Unit = {}
) : LazyInitializer<ActionComponent>() {

    override fun initialize(component: ActionComponent) {
        ViewDefinitionFactory.factory = DefaultViewDefinitionFactory()
        block?.let { it(component.registry) }
    }
}
