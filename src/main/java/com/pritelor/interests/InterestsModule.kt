/*
 * Describes the interests module to the host: a fixed name, a version read from string resources,
 * and one component bundle pairing InterestsComponent with its lazy initializer. Details handlers
 * are offered for the interest action type only when the product can supply the ActionComponent;
 * otherwise none are returned.
 */
package com.pritelor.interests

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionDetailSection
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.feature.interests.R
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

/**
 * Add an interests module to the app.
 */
class InterestsModule(context: Context, private val product: Product) : Module {
    override val name: String = "interests"

    override val version: String = context.getString(R.string.interests_version)

    /**
     * Built on first access, so the component and its initializer are created once per module, not
     * at construction.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                InterestsComponent::class,
                InterestsComponent(context, product),
                InterestsLazyInit(context, product)
            )
        )
    }

    /**
     * A getter, so the ActionComponent check and a new map run on every read.
     */
    override val detailsHandlers: Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection>? get() {
        try {
            //make sure the component is registered.
            product.getAppComponent(ActionComponent::class.java)

            return mapOf(InterestActionType.name to { cursor: Cursor, detailsView: DetailsView, dataObject: DataObject ->
                ActionDetailSection(InterestActionType, cursor, detailsView, dataObject)
            })
        } catch (e: IllegalArgumentException) {
            //if we have an illegal argument we do not have that component registered
            Log.warn("InterestsModule", "Error getting ActionComponent", e)

        } catch (e: ClassNotFoundException) {
            //we do not have the dependencies.
            Log.debug("InterestsModule", "Unable to register interests with the ActionComponent")
        }
        // Reached only after one of the two caught lookup failures; null means no handlers.
        return null
    }
}
