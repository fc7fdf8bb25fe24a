/*
 * Configures the Urban Airship SDK at startup and customizes how it reacts to pushes.
 * createAirshipConfigOptions builds production options from string resources, falling back to a
 * non-production configuration if building fails. Once the SDK is ready, onAirshipReady attaches
 * the push and notification listeners and swaps the default actions of two registry entries for
 * the nested EbOpenRichPushAction and EbDeepLinkAction. Both nested actions launch activities from
 * the application context obtained through Controller.
 */
package com.pritelor.push.urbanairship

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.actions.OpenRichPushInboxAction
import com.urbanairship.push.PushMessage
import com.urbanairship.util.UriUtils
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeMessagingApi
import com.selbero.azimov.util.Notifications
import com.selbero.azimov.util.Util

/**
 * Urban Airship autopilot
 */
class UAAutopilot : Autopilot() {

  override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
    // Only IllegalArgumentException is caught here; any other exception from resource lookup or
    // the builder propagates to the caller.
    return try {
      AirshipConfigOptions.Builder()
          .setProductionAppKey(context.getString(R.string.AUTH_push_notification_app_key))
          .setProductionAppSecret(context.getString(R.string.AUTH_push_notification_app_secret))
          .setAllowedTransports(arrayOf("FCM"))
          .setFcmSenderId(context.getString(R.string.AUTH_push_notification_sender_id))
          .setInProduction(true).setAnalyticsEnabled(false)
          .setNotificationChannel(Notifications.defaultChannelId) // The default notification channel
          .setNotificationIcon(R.drawable.notification_icon)
          .setNotificationLargeIcon(R.drawable.notification_icon)
          .build()
    } catch (e: IllegalArgumentException) {
      /**
       * Wasn't able to configure properly.
       * Print message to logcat and
       * return disabled configuration
       */
      android.util.Log.w(
          "Urban Airship Autopilot",
          "Config Error: " + e.message
      )
      // The fallback sets no transports, sender id, channel or icons, and leaves production mode
      // off.
      return AirshipConfigOptions.Builder()
          .setDevelopmentAppKey("--------------------------------")
          .setDevelopmentAppSecret("--------------------------------")
          .setInProduction(false).setAnalyticsEnabled(false).build()
    }
  }

  override fun onAirshipReady(airship: UAirship) {

    // Get application context.
    val appContext = Controller.getAppContext()

    // Set the push and notification listeners
    val pushManager = airship.pushManager
    pushManager.addPushListener(UAPushListener(appContext))

    pushManager.setNotificationListener(UANotificationListener(appContext))

    // Replace open urban airship rich push inbox action with customized version
    val actionRegistry = airship.actionRegistry
    // getEntry yields null when no action is registered under the name, and the override is then
    // skipped; these names match keys checked by UANotificationListener.handleDeepLink.
    var registryEntry = actionRegistry.getEntry("open_mc_action")
    registryEntry?.let {
      it.setDefaultAction(EbOpenRichPushAction())
    }
    // Update deep link action to handle our different messages synchronization


    registryEntry = actionRegistry.getEntry("deep_link_action")
    registryEntry?.let {
      it.setDefaultAction(EbDeepLinkAction())
    }

  }


  private class EbOpenRichPushAction : OpenRichPushInboxAction() {

    override fun perform(arguments: ActionArguments): ActionResult {
      // The push message is read from the action metadata; it is null when the action was not
      // triggered by a push, which leads to the inbox being opened.
      val pushObj = arguments.metadata.getParcelable<PushMessage>("com.urbanairship.PUSH_MESSAGE")
      val messageId = pushObj?.richPushMessageId
      if (messageId != null) {
        // Navigation is posted to the main thread, and the empty result is returned without
        // waiting for it.
        Util.runOnMainThread {
          openMessage(
              messageId
          )
        }
      } else {
        Util.runOnMainThread {
          openMessage(
              null
          )
        }
      }
      return ActionResult.newEmptyResult()
    }

    private fun openMessage(messageId: String?) {
      val appContext = Controller.getAppContext()
      val intent = Intent(appContext, Loader.getMainActivityClass())
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      var navigation: Nav

      // Navigate to rich push message if we have one,
      // or to the application inbox
      navigation = if (Util.isNotEmpty(messageId)) {
        // For example, message id "abc" yields Nav "/richpushmessage" with serial "abc"; a null or
        // empty id falls through to "/richpush".
        val nav = Nav("/richpushmessage")
        nav.setSerial(messageId!!)
        nav
      } else {
        Nav("/richpush")
      }
      intent.putExtra("navigation", navigation.toAndroidUri())
      appContext.startActivity(intent)
    }

  }

  private class EbDeepLinkAction : DeepLinkAction() {

    @SuppressLint("RestrictedApi")
    override fun perform(arguments: ActionArguments): ActionResult {
      val appContext = Controller.getAppContext()
      val payload = arguments.value
      // UriUtils.parse yields null for a missing or unparseable value, in which case nothing is
      // launched but the action still returns its input as the result.
      val deeplink = UriUtils.parse(payload.string)
      if (deeplink != null) {
        val intent = Intent(Intent.ACTION_VIEW, deeplink)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The view intent is started for any parsed link; the message sync below is an extra step
        // only for app-scheme links whose Nav path is "/messages".
        appContext.startActivity(intent)

        // Check deep link nav to determine if we need to sync direct messages
        if (appContext!!.getString(R.string.app_url_scheme) == deeplink.scheme) {
          val navigation = Nav(deeplink)
          if ("/messages" == navigation.path) {
            // Sync direct messages
            AttendeeMessagingApi.getInstance()
                .syncDirectMessages(appContext)
          }

        }
      }
      return ActionResult.newResult(arguments.value)
    }

  }
}
