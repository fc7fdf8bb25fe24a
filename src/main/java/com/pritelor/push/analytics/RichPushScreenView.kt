package com.pritelor.push.analytics

import android.app.Activity
import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav
import java.lang.ref.WeakReference

/**
 * The push inbox screen; screen id and title come from its nav.
 */
class RichPushScreenView(private val nav: Nav, override val activityRef: WeakReference<Activity>) : ScreenView {

    override val name: String
        get() = "rich_push_inbox"

    override val screenId: String
        get() = nav.toUrlString(false)

    override val title: String?
        get() = nav.displayTitle

    override val extras: Map<String, Any>
        get() = emptyMap()
}
