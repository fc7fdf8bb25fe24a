package com.pritelor.actions.api

/**
 * The kind of an action; providers are registered and looked up by it.
 */
interface ActionType {
    val name: String
}
