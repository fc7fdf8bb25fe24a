/*
 * Declares an open repository built from a remote theme service, a local theme cache and a version
 * hash persistence.
 */
package com.pritelor.ui.theming.data

import com.pritelor.ui.theming.data.local.ThemeCache
import com.pritelor.ui.theming.data.local.VersionHashPersistence
import com.pritelor.ui.theming.data.remote.ThemeService

open class ThemeRepo(
    themeService: ThemeService,
    themeCache: ThemeCache,
    versionHashPersistence: VersionHashPersistence
)
