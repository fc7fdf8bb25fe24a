package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Notifications;

/**
 * Receives the message when an alarm is called to actually display a notification
 */
public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    /**
     * Called when an alarm fires; shows the notification
     * @param context The context
     * @param intent The intent with request code, title and subtitle extras
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = "Reminder";
        String text;
        int requestCode = 0;
        try
        {
            //Grab intent data sent from the setter
            Bundle data = intent.getExtras();
            requestCode = data.getInt("requestCode");
            title = data.getString("title");
            text = data.getString("subtitle");
        } catch (Exception e)
        {
            Log.info("AlarmReceiver", e.toString());
            text = "";
        }
        //Launch notification
        Notifications.showActivityNotification(context, title, text, Loader.getMainActivityClass(), requestCode);
        //Remove the alarm from the favorites
        EventFavorites.cancelReminderBySerial(requestCode, true);
    }
}
