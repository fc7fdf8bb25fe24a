/*
 * Registers a surveys app component on the Otto bus and as a database-update listener on the main
 * thread, but only if it implements Model.OnDatabaseUpdateCompleteListener; any other component
 * gets neither.
 */
package com.pritelor.library.feature.surveys

import com.pritelor.core.LazyInitializer
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.util.Util

class SurveysAppComponentLazyInit : LazyInitializer<SurveysAppComponent>() {

    override fun run(component: SurveysAppComponent) {
        if (component is Model.OnDatabaseUpdateCompleteListener) {
            Util.runOnMainThread(Runnable {
                BusProvider.register(component)
                Model.addUpdateListener(component as Model.OnDatabaseUpdateCompleteListener)
            })
        }
    }
}
