/*
 * Declares an open use case built from the theme repository.
 */
package com.pritelor.ui.theming.domain

import com.pritelor.ui.theming.data.ThemeRepo

open class ThemeForFeatureUseCase(repo: ThemeRepo) {
}
