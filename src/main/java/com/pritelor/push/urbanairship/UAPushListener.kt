package com.pritelor.push.urbanairship

import android.content.Context
import android.net.Uri
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.push.analytics.RichPushArrivedTrackEvent
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.PushStatusChanged
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeMessagingApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

/**
 * Default push listener
 */
class UAPushListener(private val context: Context) : PushListener {

  override fun onPushReceived(
      pushObj: PushMessage,
      isForeground: Boolean
  ) {
    Log.debug(
        "UAPushListener",
        "onPushReceived: " + pushObj.title + " - " + pushObj.alert
    )
    // Handled the same way whether or not the app is in the foreground.
    handleReceivedPush(context, pushObj)
  }

  /**
   * Process received push payload
   * @param context the current context
   * @param push the UA push payload
   */
  private fun handleReceivedPush(
      context: Context,
      push: PushMessage
  ) {
    // If this push has a message id we'll log the message as `arrived`
    val messageId = push.richPushMessageId
    // Only pushes carrying a message id are tracked as arrived. Others skip analytics but still
    // reach the branch below.
    if (messageId != null) {
      // Log this message as arrived
      val app: AppComponent = Product.getInstance().getAppComponent(AnalyticsComponent::class.java)
      (app as AnalyticsComponent).trackUseCase.track(RichPushArrivedTrackEvent(messageId)) { it }
    }
    // Trigger sync of direct messages if directed to push inbox.
    val addition = push.pushBundle
    val deepLink = addition.getString("deeplink")
    // Exactly one of the sync or the bus event happens. A push whose deeplink path is /messages
    // does not post PushStatusChanged.
    if (Util.isNotEmpty(deepLink) && Nav(Uri.parse(deepLink)).path == "/messages") {
      // User sync direct messages only if push is directed at the messages inbox in some way
      AttendeeMessagingApi.getInstance().syncDirectMessages(context)
    } else {
      // Post push status change event on the bus so that app can react to the new payload
      BusProvider.post(PushStatusChanged())
    }
  }

}
