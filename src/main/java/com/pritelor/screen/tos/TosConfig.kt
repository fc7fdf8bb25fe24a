/*
 * Reads whether terms of service are enabled from a boolean app resource.
 */
package com.pritelor.screen.tos

import com.selbero.azimov.Controller
import com.selbero.azimov.R

open class TosConfig {

    open fun isEnabled(): Boolean = Controller.getAppContext().resources.getBoolean(R.bool.terms_of_service_enabled)
}
