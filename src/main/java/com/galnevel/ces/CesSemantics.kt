/*
 * Gives the payment-required and watch-live texts, each read from Settings by key, with the
 * matching string resource as the fallback.
 */
package com.galnevel.ces

import com.selbero.azimov.Settings

class CesSemantics {
    val paymentRequiredText: String
        get() = Settings.getStringFromResource(
            "SEMANTICS_ces_payment_required",
            R.string.SEMANTICS_ces_payment_required
        )

    val watchLiveText: String
        get() = Settings.getStringFromResource(
            "SEMANTICS_ces_watch_live",
            R.string.SEMANTICS_ces_watch_live
        )
}
