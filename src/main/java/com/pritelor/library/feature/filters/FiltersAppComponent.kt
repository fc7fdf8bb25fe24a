/*
 * Holds one DefaultFilterRegistry for the app; initialize does nothing.
 */
package com.pritelor.library.feature.filters

import com.pritelor.core.AppComponent

open class FiltersAppComponent : AppComponent {

    val registry: FilterRegistry = DefaultFilterRegistry()

    override fun initialize() {}
}
