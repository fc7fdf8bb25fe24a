/*
 * Declares the remote theme service type that the theme repository receives.
 */
package com.pritelor.ui.theming.data.remote

interface ThemeService
