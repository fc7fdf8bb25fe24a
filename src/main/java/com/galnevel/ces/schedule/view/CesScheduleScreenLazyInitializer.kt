/*
 * When the schedule screen component is lazily initialized, registers a factory for the custom
 * session row view holder in that component's registry.
 */
package com.galnevel.ces.schedule.view

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.schedule.ScheduleScreenComponent

class CesScheduleScreenLazyInitializer : LazyInitializer<ScheduleScreenComponent>() {

    override fun initialize(component: ScheduleScreenComponent) {
        component.viewHolderFactoryRegistry.register(CesSessionViewHolderFactory())
    }
}
