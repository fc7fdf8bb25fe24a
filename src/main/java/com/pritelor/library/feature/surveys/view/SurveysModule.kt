/*
 * Registers the surveys feature with the host module system. It supplies a fixed name, a version
 * read from resources, one app component bundle, one screen component bundle, and a details
 * handler for objects of type "survey". Both component arrays are built on first read and then
 * cached, so the default components and the shared Product are only touched once the host asks for
 * them.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.database.Cursor
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.surveys.DefaultSurveysAppComponent
import com.pritelor.library.feature.surveys.DefaultSurveysComponent
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysAppComponentLazyInit
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.view.detail.SurveyDetailsSection
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * The surveys module.
 *
 */
class SurveysModule(context: Context, product: Product): Module {
    /**
     * The getter reads moduleName at call time, so declaring that field further down causes no
     * problem once construction has finished.
     */
    override val name: String
        get() = moduleName

    /**
     * The module version.
     */
    override val version: String = context.getString(R.string.surveys_version)
    /**
     * The module app components.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        // The single bundle pairs the SurveysAppComponent key with its default implementation and
        // a SurveysAppComponentLazyInit instance; SurveyDetailsSection later looks up the
        // component by this same class key.
        arrayOf<ComponentBundle<out AppComponent>>(
            ComponentBundle(
                SurveysAppComponent::class,
                DefaultSurveysAppComponent(context, product),
                SurveysAppComponentLazyInit()
            )
        )
    }

    /**
     * The module screen components.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        // Unlike the app bundle, this one passes no lazy-init object; SurveyDetailsSection reads
        // its title and screen config to build the row.
        arrayOf<ComponentBundle<out ScreenComponent>>(ComponentBundle(
            SurveysComponent::class, DefaultSurveysComponent(product)
        ))
    }

    /**
     * This value is the string returned as the module name.
     */
    private val moduleName = "surveys"

    /**
     * The details handlers to bind registered types to handlers for displaying
     * a {@link DetailsSection} for the given object.
     */
    override val detailsHandlers: Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection>
        get() = mapOf("survey" to :: SurveyDetailsSection)
}
