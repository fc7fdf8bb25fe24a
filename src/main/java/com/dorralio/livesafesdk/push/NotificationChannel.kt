/*
 * Prepares NotificationCompat builders for the SDK's notifications: safeBuild picks the small icon
 * according to the API level, and setNotificationChannel registers the "safety" channel and binds
 * the builder to it on Android 8.0 and later.
 */
package com.dorralio.livesafesdk.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dorralio.livesafesdk.R

class NotificationChannel {

    companion object {
        @JvmStatic
        val PRIMARY_CHANNEL = "safety"

        @JvmStatic
        fun safeBuild(builder : NotificationCompat.Builder, iconId : Int) : NotificationCompat.Builder{
            // Below API 21 the given icon is ignored, and the library's own circle drawable is
            // used instead.
            if(Build.VERSION.SDK_INT >= 21){
                builder.setSmallIcon(iconId)
            }else{
                builder.setSmallIcon(R.drawable.ic_notification_circle)
            }
            return builder
        }

        @JvmStatic
        fun setNotificationChannel(context: Context, builder: NotificationCompat.Builder){

            if(Build.VERSION.SDK_INT >= 26) { // android 8.0 and later
                // The id doubles as the user-visible name, and registering an id that already
                // exists adds no second channel, so this can run for every notification.
                val channel = android.app.NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT)
                channel.lightColor = Color.BLUE
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)

                builder.setChannelId(PRIMARY_CHANNEL)
            }

        }

    }


}
