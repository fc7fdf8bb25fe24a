/*
 * Serializable pairing of a Feature with an organization id, which defaults to the SDK's current
 * id when omitted.
 */
package com.dorralio.livesafesdk.sidekick

import com.dorralio.livesafesdk.base.ZensaRixSDK
import java.io.Serializable

class ZensaRixFeature @JvmOverloads constructor(val feature: Feature,
                      val orgId : Int = ZensaRixSDK.getInstance().organizationId) : Serializable {
}
