package com.pritelor.core

import android.database.Cursor
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Only appComponents must be implemented. Screen components and details handlers default to
 * null, which means the module registers none of them.
 */
interface Module {
    val name: String
    val version: String

    /**
     * Returns a ComponentBundle<out AppComponent>[0..*] with the set of [AppComponent] that should be used
     * in the application, in order of initialization.
     * Override to provide any custom AppComponent to the application.
     */
    val appComponents: Array<ComponentBundle<out AppComponent>>

    /**
     * Returns the ComponentBundle<out ScreenComponent>[0..*] that a Screen belonging to this module wants to be registered
     * in order to provide its functionality. These are shared across all Screen implementation,
     * so components use Contract interfaces to let the different screen implementations consume
     * them.
     */
    val screenComponents: Array<ComponentBundle<out ScreenComponent>>? get() = null


    /**
     * Returns the Handlers that will be applied for each object type.
     * This make it easy to override and even create your custom data type handlers.
     */
    val detailsHandlers: Map<String, (Cursor, DetailsView, DataObject)->DetailsSection>? get() = null
}
