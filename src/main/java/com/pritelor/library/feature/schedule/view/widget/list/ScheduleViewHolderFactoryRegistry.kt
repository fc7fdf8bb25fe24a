/*
 * Maps each schedule view model class to the factory that builds its holder. It turns classes into
 * integer view types and back by their position in the map, which keeps insertion order.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlin.reflect.KClass

open class ScheduleViewHolderFactoryRegistry {
    private val factories = mutableMapOf<KClass<out ScheduleViewModel>, ScheduleViewHolderFactory>()

    fun register(factory: ScheduleViewHolderFactory) {
        factory.getViewModelClasses().forEach {
            // Registering a class again replaces its factory but keeps its first position, so its
            // view type stays the same.
            factories[it] = factory
        }
    }

    fun getFactory(viewType: Int): ScheduleViewHolderFactory {
        // Values are listed per key, so a factory serving two classes takes two view types. For
        // example, this section factory registered first on an empty registry gets types 0 and 1.
        return factories.values.elementAtOrNull(viewType)
            ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for viewType " +
                "of $viewType")
    }

    fun getViewType(viewModelClass: KClass<out ScheduleViewModel>): Int {
        // indexOf gives -1 for an unregistered class, which leads to the exception.
        return factories.keys.indexOf(viewModelClass).takeIf { it > -1 }
            ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for " +
                "ScheduleViewModel of $viewModelClass")
    }
}
