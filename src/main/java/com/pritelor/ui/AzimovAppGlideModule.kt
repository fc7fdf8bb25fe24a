/*
 * Makes Glide fetch remote images through an EbOkHttp client that also carries the app-info
 * interceptor, swapping it in during Glide's component registration.
 */
package com.pritelor.ui

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import java.io.InputStream

/**
 * Adds pinned certificates to the OkHttpClient used by Glide
 */

@GlideModule
class AzimovAppGlideModule : AppGlideModule() {

    /**
     * Returning false skips Glide's legacy manifest module scan, so only this annotated module
     * configures Glide.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)
        val okHttpClient = EbOkHttp.Builder()
            .pinCertificates()
            .addAppInfoInterceptor(appInfoProvider)
            .build()
        // replace removes earlier GlideUrl-to-InputStream loaders, so all such fetches use this
        // client.
        glide.registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }
}
