/*
 * Keeps action providers in two maps, one keyed by their type and one by that type's name, and
 * looks providers up by type.
 */
package com.pritelor.actions.api

class ActionRegistry {
    private val providersByName: MutableMap<String, ActionProvider<*>> = mutableMapOf()
    private val providersByType: MutableMap<ActionType, ActionProvider<*>> = mutableMapOf()

    fun <T : ActionModel> register(actionProvider: ActionProvider<T>) {
        providersByType[actionProvider.type] = actionProvider
        val collision = providersByName[actionProvider.type.name]
        // A name already held by a provider of a different type is rejected, while registering the
        // same type again just replaces the entry.
        require(collision == null || collision.type == actionProvider.type) {
            "A provider of with type ${collision!!.type} is already registered with '${collision.type.name}'"
        }
        providersByName[actionProvider.type.name] = actionProvider
    }

    fun getProvider(type: ActionType): ActionProvider<*>? =
        providersByType[type]
}
