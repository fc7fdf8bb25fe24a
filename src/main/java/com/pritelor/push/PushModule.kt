/*
 * Registers the push feature with the core module system. It exposes a name, a version read from
 * string resources, and two app components and two screen components. Each is keyed by the type
 * that callers look it up under. Because key and implementation differ, lookups by the generic
 * push types get the push SDK's implementations.
 */
package com.pritelor.push

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.push.messages.DefaultPushMessageScreenComponent
import com.pritelor.push.messages.PushInboxScreenComponent
import com.pritelor.push.urbanairship.UrbanAirshipPushAppComponent
import com.pritelor.push.urbanairship.UrbanAirshipPushMessageScreenComponent
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.R
import com.selbero.azimov.services.PushServiceAdapter
import com.selbero.azimov.services.UrbanAirship

/**
 * Push on the push SDK: the push app component, the inbox and the message screens.
 */
open class PushModule(private val context: Context, product: Product) : Module {

    override val name: String = "Push"

    /**
     * The version is read eagerly, so the Context must be able to resolve resources at
     * construction.
     */
    override val version: String = context.getString(R.string.product_version)

    override val appComponents: Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(PushAppComponent::class, UrbanAirshipPushAppComponent()),
        ComponentBundle(PushServiceAdapter::class, UrbanAirship())
    )

    /**
     * The message screen is keyed by the abstract DefaultPushMessageScreenComponent, with the SDK
     * subclass as the instance that is handed out.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(PushInboxScreenComponent::class, PushInboxScreenComponent()),
        ComponentBundle(DefaultPushMessageScreenComponent::class, UrbanAirshipPushMessageScreenComponent())
    )
}
