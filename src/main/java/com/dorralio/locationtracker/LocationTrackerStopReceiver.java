/*
 * Broadcast receiver that ignores the intent's contents and asks the ZensaRixSDK singleton to stop
 * emergency tracking.
 */
package com.dorralio.locationtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

/**
 * The emergency notification's "stop" action: ends emergency tracking.
 */
public class LocationTrackerStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZensaRixSDK.getInstance().stopEmergencyTracking();
    }
}
