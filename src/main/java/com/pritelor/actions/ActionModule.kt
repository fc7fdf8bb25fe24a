/*
 * Declares the action module: one app component bundle pairing an ActionComponent with an
 * ActionLazyInit that uses the empty default block, plus a name and a version read from a string
 * resource.
 */
package com.pritelor.actions

import android.content.Context
import com.pritelor.actions.runtime.R
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module

public class ActionModule(context: Context) : Module {

    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(ActionComponent::class, ActionComponent(), ActionLazyInit())
        )
    }

    override val name: String = "action"

    override val version: String = context.getString(R.string.action_runtime_version)

}
