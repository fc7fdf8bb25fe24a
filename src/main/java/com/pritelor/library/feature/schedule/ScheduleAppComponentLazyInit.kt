package com.pritelor.library.feature.schedule

import com.pritelor.core.LazyInitializer
import com.selbero.azimov.model.Model

open class ScheduleAppComponentLazyInit() : LazyInitializer<ScheduleAppComponent>() {
    override fun initialize(component: ScheduleAppComponent) {
        // Components that track database updates get registered and brought up to date right away
        if (component is Model.OnDatabaseUpdateCompleteListener) {
            Model.addUpdateListener(component)
            component.onDatabaseUpdateComplete()
        }

        // Called last, so a component that listens for database updates has already been refreshed
        // once when it starts.
        component.start()
    }
}
