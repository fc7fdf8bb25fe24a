/*
 * Wires the theming feature's objects together as an app component, building each one lazily on
 * first access. Requests flow from themeResolver to ThemeForFeatureUseCase to ThemeRepo, which
 * combines the remote EBThemeService with a preference-backed theme cache and version store. Both
 * local stores share one PreferenceHelper instance.
 */
package com.pritelor.ui.theming

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.ui.theming.config.ThemingConfig
import com.pritelor.ui.theming.data.ThemeRepo
import com.pritelor.ui.theming.data.local.PrefVersionHashPersistence
import com.pritelor.ui.theming.data.local.PrefsThemeCache
import com.pritelor.ui.theming.data.remote.EBThemeService
import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase
import com.pritelor.ui.theming.view.DefaultThemeResolver
import com.pritelor.ui.theming.view.ThemeResolver
import okhttp3.OkHttpClient

open class ThemingComponent(private val context: Context, private val product: Product) : AppComponent {

    private val preferenceHelper = PreferenceHelper()
    /**
     * Lazy, so the client and its AppInfoProvider lookup happen only when themeService is first
     * built.
     */
    private val okHttpClient: OkHttpClient by lazy {
        EbOkHttp.Builder().pinCertificates().addAppInfoInterceptor(product.getAppComponent(AppInfoProvider::class.java)).build()
    }
    private val themingConfig: ThemingConfig by lazy {
        ThemingConfig(context)
    }

    protected val themeService: EBThemeService by lazy {
        EBThemeService(okHttpClient, themingConfig.baseUrl, product.getAppComponent(AppInfoProvider::class.java))
    }

    protected val themeCache: PrefsThemeCache by lazy {
        PrefsThemeCache(preferenceHelper)
    }

    protected val themingVersionPersistence: PrefVersionHashPersistence by lazy {
        PrefVersionHashPersistence(preferenceHelper)
    }

    protected val themeRepo: ThemeRepo by lazy {
        ThemeRepo(themeService, themeCache, themingVersionPersistence)
    }

    /**
     * Public entry points; reading either one builds the whole chain beneath it.
     */
    val themeForFeatureUseCase: ThemeForFeatureUseCase by lazy {
        ThemeForFeatureUseCase(themeRepo)
    }

    val themeResolver: ThemeResolver by lazy {
        DefaultThemeResolver(themeForFeatureUseCase)
    }

    /**
     * Nothing runs at initialize; all construction is deferred to the lazy properties.
     */
    override fun initialize() {}

}
