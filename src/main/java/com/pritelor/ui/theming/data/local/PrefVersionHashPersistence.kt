/*
 * Implements version hash persistence, taking a preference helper at construction.
 */
package com.pritelor.ui.theming.data.local

import com.pritelor.core.model.PreferenceHelper

class PrefVersionHashPersistence(preferenceHelper: PreferenceHelper) : VersionHashPersistence {

    companion object
}
