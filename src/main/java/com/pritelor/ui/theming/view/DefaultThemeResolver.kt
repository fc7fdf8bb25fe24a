/*
 * Provides the default theme resolver, built from the theme-for-feature use case.
 */
package com.pritelor.ui.theming.view

import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase

open class DefaultThemeResolver(themeForFeatureUseCase: ThemeForFeatureUseCase) : ThemeResolver {

}
