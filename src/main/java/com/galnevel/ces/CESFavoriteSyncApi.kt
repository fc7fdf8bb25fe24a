/*
 * Favorite sync over four list types that refreshes an expired external token before each sync
 * request.
 */
package com.galnevel.ces

import com.pritelor.proxy.favs.ProxyFavoriteSyncApi
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.Sync

class CESFavoriteSyncApi : ProxyFavoriteSyncApi() {
    override fun getListTypes(): Array<String> {
        return arrayOf(eventList, indexList, venueList, attendeeList)
    }

    override fun sendSyncRequest(listener: OnFinishListener?) {

        // A negative expiry skips the refresh. Otherwise the token counts as expired once the
        // clock reaches the expiry time.
        if (Sync.getExternalTokenExpires() >= 0 && System.currentTimeMillis() >= Sync.getExternalTokenExpires()) {
            // expired
            // refresh token
            val refreshHandler = OktaTokenRefreshHandler()
            refreshHandler.refreshToken { success ->
                if (success != null && success) {
                    // Only a true refresh result leads to the sync. On false or null the flow
                    // stops here and the listener is not called.
                    super@CESFavoriteSyncApi.sendSyncRequest(listener)
                }
            }
        } else {
            super.sendSyncRequest(listener)
        }

    }
}
