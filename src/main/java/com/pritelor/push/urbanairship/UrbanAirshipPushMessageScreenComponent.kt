package com.pritelor.push.urbanairship

import com.pritelor.push.messages.DefaultPushMessageScreenComponent

/**
 * Component for displaying push messages
 */
class UrbanAirshipPushMessageScreenComponent : DefaultPushMessageScreenComponent() {

    /**
     * The fragment to display
     */
    override fun getFragment(): UrbanAirshipPushMessageFragment {
        // Returns a new fragment instance on every call.
        return UrbanAirshipPushMessageFragment()
    }
}
