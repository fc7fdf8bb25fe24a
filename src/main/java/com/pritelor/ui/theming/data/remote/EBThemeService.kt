package com.pritelor.ui.theming.data.remote

import com.pritelor.core.model.AppInfoProvider
import okhttp3.OkHttpClient

/**
 * The theming service at [baseUrl], reached through the app's pinned client.
 */
class EBThemeService(
    private val okHttpClient: OkHttpClient,
    private val baseUrl: String,
    private val appInfoProvider: AppInfoProvider
) : ThemeService
