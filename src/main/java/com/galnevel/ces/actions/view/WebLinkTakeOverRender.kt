/*
 * Opens a web link action's url from the given activity and records a watch-live analytics event.
 * canTakeOver admits only actions with a non-blank url whose isOpening is true, as set by
 * WebLinkActionUseCase. takeOver then opens, tracks and reports back, in that order.
 */
package com.galnevel.ces.actions.view

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.galnevel.ces.actions.analytics.WatchLiveTrackEvent
import com.galnevel.ces.actions.data.WebLinkActionModel
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.selbero.azimov.model.Event
import com.selbero.azimov.util.Util

/**
 * Defines CES [WebLinkActionModel] take over rendering.
 */
class WebLinkTakeOverRender(
    private val analyticsTrackUseCase: AnalyticsTrackUseCase = Product.getInstance().get(AnalyticsComponent::class).trackUseCase
) : ActionTakeOverRender<WebLinkActionModel> {

    override fun canTakeOver(action: WebLinkActionModel): Boolean =
        !action.url.isNullOrBlank() && action.isOpening

    override fun takeOver(activity: Activity, action: WebLinkActionModel, callback: (WebLinkActionModel) -> Unit) {
        // The activity must be a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException before anything opens.
        val openWebSite = Util.OpenWebSite.forUrl(activity as FragmentActivity, action.url)
        openWebSite.setAskBeforeOpening(false)
        openWebSite.open()
        trackWatchLive(action)
        // The callback receives the action unchanged, after the site was opened and tracked.
        callback(action)
    }

    private fun trackWatchLive(action: WebLinkActionModel) {
        // A non-numeric id gives no Event. Tracking still happens, with an empty code and
        // name.
        val event = action.identifier.id.toLongOrNull()
            ?.let { sessionId -> Event(sessionId) }
        val sessionCode = event?.originalSerial.orEmpty()
        val sessionName = event?.name().orEmpty()
        // The url is sent as it is, or as an empty string when null.
        analyticsTrackUseCase.track(WatchLiveTrackEvent(sessionCode, sessionName, action.url.orEmpty()))
    }
}
