package com.pritelor.push.urbanairship

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import com.selbero.azimov.Loader
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

/**
 * Custom notification listener for push notifications
 */
class UANotificationListener(private val context: Context) : NotificationListener {

  override fun onNotificationPosted(notificationInfo: NotificationInfo) {
    val pushObj = notificationInfo.message
    Log.debug(
        "UANotificationListener",
        "onNotificationPosted: " + pushObj.alert
    )
  }

  /**
   * Returns true when a deep link was launched or the payload carries a known action key, false
   * otherwise.
   */
  override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
    val pushObj = notificationInfo.message
    Log.debug(
        "UANotificationListener",
        "onNotificationOpened: " + pushObj.alert
    )


    // Attempt to navigate using the notification deep link field
    if (handleDeepLink(
            context,
            notificationInfo
        )
    ) {
      // We've handled the push notification
      return true
    }
    return false
  }

  override fun onNotificationBackgroundAction(
      notificationInfo: NotificationInfo,
      notificationActionButtonInfo: NotificationActionButtonInfo
  ) {

  }

  override fun onNotificationForegroundAction(
      notificationInfo: NotificationInfo,
      notificationActionButtonInfo: NotificationActionButtonInfo
  ): Boolean {
    // Button taps are never reported as handled here.
    return false
  }

  override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
    val pushObj = notificationInfo.message
    Log.debug(
        "UANotificationListener",
        "onNotificationDismissed: " + pushObj.alert
    )
  }


  /**
   * Navigate using the notification deep link
   *
   * @param current Current context
   * @param info    notification payload
   * @return true if the link was processed or a known action is in the payload, false otherwise
   */
  private fun handleDeepLink(
      current: Context,
      info: NotificationInfo
  ): Boolean {
    val pushObj = info.message
    val addition = pushObj.pushBundle
    val deepLink = addition.getString("deeplink")
    // isNotEmpty keeps a missing or empty deeplink extra away from Uri.parse.
    if (Util.isNotEmpty(deepLink)) {
      val navigation = Nav(Uri.parse(deepLink))
      val intent = navigation.toAndroidUri()
      // If the link gives no URI, this falls through to the action-key check instead of returning
      // false.
      if (intent != null) {
        // Launch the main activity to handle the deep link
        val launch = Intent(current, Loader.getMainActivityClass())
        launch.action = Intent.ACTION_VIEW
        launch.data = intent
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        current.startActivity(launch)
        return true
      }
    }

    // Determine if any of the known actions were included in the push payload
    val pushMessage = info.message
    // Each action is checked under both its long name and its short key. A payload with only "^d"
    // returns true even though nothing was launched here.
    val keys = pushMessage.actions.keys
    return (keys.contains("open_mc_action")
        || keys.contains("^mc")
        || (keys.contains("deep_link_action")
        || keys.contains("^d")))
  }
}
