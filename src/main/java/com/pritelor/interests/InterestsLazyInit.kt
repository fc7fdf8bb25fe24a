package com.pritelor.interests

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.interests.action.InterestActionProvider
import com.selbero.azimov.util.Log

/**
 * This is the lazy init for the interests module
 */
class InterestsLazyInit(private val context: Context, private val product: Product) :
    LazyInitializer<InterestsComponent>() {

    override fun initialize(component: InterestsComponent) {
        // A missing ActionComponent surfaces as IllegalArgumentException and absent action classes
        // as ClassNotFoundException; both are logged and swallowed, so initialization finishes
        // without the interest action.
        try {
            // register the interest action
            product.getAppComponent(ActionComponent::class.java).registry.register(
                InterestActionProvider(context, component)
            )
        }
        catch (e : IllegalArgumentException) {
            //if we have an illegal argument we do not have that component registered
            Log.warn("InterestsLazyInit","Error getting ActionComponent", e)

        }
        catch (e: ClassNotFoundException) {
            //we do not have the dependencies.
            Log.debug("InterestsLazyInit", "Unable to register interests with the ActionComponent")
        }
    }
}
