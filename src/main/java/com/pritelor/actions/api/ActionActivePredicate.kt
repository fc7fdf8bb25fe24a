/*
 * Pairs an action type with a test run on action models.
 */
package com.pritelor.actions.api

open class ActionActivePredicate(val actionType: ActionType,
                                 val function: (ActionModel) -> Boolean)
