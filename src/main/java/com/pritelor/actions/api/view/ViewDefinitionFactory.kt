/*
 * Declares three ways to turn an action model into a view definition: plain, with a definition
 * style, or with a context and a definition style. Callers reach the implementation through one
 * shared factory instance.
 */
package com.pritelor.actions.api.view

import android.content.Context

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle

interface ViewDefinitionFactory {
    fun createDefinitionInContext(
            context: Context,
            model: ActionModel,
            style: ActionViewStyle,
            definitionStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition

    fun createDefinition(model: ActionModel, style: ActionViewStyle): ActionElementViewDefinition

    fun createDefinitionWithStyle(
            model: ActionModel,
            style: ActionViewStyle,
            definitionStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition

    companion object {
        /**
         * Must be assigned before it is first read, otherwise Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var factory: ViewDefinitionFactory
    }
}
