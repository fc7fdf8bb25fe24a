/*
 * Implements the theme cache, taking a preference helper at construction.
 */
package com.pritelor.ui.theming.data.local

import com.pritelor.core.model.PreferenceHelper

class PrefsThemeCache(preferenceHelper: PreferenceHelper) : ThemeCache {

    companion object
}
