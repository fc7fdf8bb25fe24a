/*
 * Icon and label are required, colors default to null, and enabled defaults to true.
 */
package com.pritelor.actions.api.view

data class ViewDefinitionStyle(
        val icon: Int,
        val label: String,
        val primaryColor: Int? = null,
        val onPrimaryColor: Int? = null,
        val isEnabled: Boolean = true,
)
