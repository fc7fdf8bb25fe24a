/*
 * Turns an emergency call deeplink into an SDK call, then closes its host activity. onCreate reads
 * the number and the police flag from the Nav and builds an EmergencyCall with the configured
 * message and tracking on. It passes the call to makeCall with two empty callbacks before the
 * superclass runs. onStart then finishes the activity.
 */
package com.galnevel.ces.zensarix

import android.os.Bundle

import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.tip.EmergencyCall
import com.dorralio.livesafesdk.tip.TipType
import com.selbero.azimov.fragments.AzimovFragmentImpl

/** Handler for emergency call deeplinks carrying "number" and "police" parameters */
class ZensaRixEmergencyCallDeeplinkHandler : AzimovFragmentImpl() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val number = nav?.getParam("number")
        // A missing flag gives null, which selects the non-police tip type.
        val police = nav?.getBoolParam("police")
        // Tip type id 13 when police is requested, 14 otherwise
        val tipTypeId = if (police == true) TipType.EVENT_TYPE_911_CALL else TipType.EVENT_TYPE_CALL_SECURITY

        val builder = EmergencyCall.Builder()
        builder.setMessage(ZensaRixConfig().getEmergencyCallText())
            .setNumber(number).setTipTypeId(tipTypeId).setTrack(true)

        ZensaRixSDK.getInstance().makeCall(builder.build(), {}, {})
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        activity?.finish()
    }
}
