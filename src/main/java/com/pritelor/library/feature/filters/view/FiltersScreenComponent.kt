/*
 * Connects the filters feature to the screen framework. The FiltersAppComponent is looked up from
 * the product on first use. That component supplies both the view model factory and the registry
 * that the action-bar menu item receives. The theme, menu item and fragment are created on request
 * and can be overridden in subclasses.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.content.Context
import android.view.Menu
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.menu.FilterActionBarMenuItem
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.screen.ScreenComponent

open class FiltersScreenComponent(protected open val product: Product): ScreenComponent {

    /**
     * Lazy, so the lookup on the product runs once, on first access, and is then reused.
     */
    protected open val appComponent: FiltersAppComponent by lazy {
        product.getAppComponent(FiltersAppComponent::class.java)
    }

    /**
     * One factory per screen component, so every view model it creates shares the same app
     * component and transformer.
     */
    val filterViewModelFactory: MviFilterViewModelFactory by lazy {
        MviFilterViewModelFactory(appComponent, FilterViewModelTransformer())
    }

    open fun createTheme(context: Context): FilterTheme = DefaultFilterTheme(context)

    /**
     * Receives this screen component along with the registry.
     */
    open fun createMenuItem(
        menu: Menu,
        activity: Activity
    ): FilterActionBarMenuItem = FilterActionBarMenuItem(menu, appComponent.registry, this, activity)

    override fun getMenuItemInflater(): StandardMenuItemVH.Companion {
        return StandardMenuItemVH.Companion
    }

    override fun getTitle(): String = "/filters"

    /**
     * Nothing to set up here, because the dependencies above resolve lazily.
     */
    override fun initialize() {
    }

    /**
     * Each call returns a new fragment instance.
     */
    override fun getFragment(): FilterFragment {
        return FilterFragment()
    }

    companion object

}
