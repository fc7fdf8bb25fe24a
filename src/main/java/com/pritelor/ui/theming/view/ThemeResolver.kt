/*
 * Declares the theme resolver type that the default resolver implements.
 */
package com.pritelor.ui.theming.view

interface ThemeResolver
