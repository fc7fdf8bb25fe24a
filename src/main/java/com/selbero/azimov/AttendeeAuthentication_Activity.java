/*
 * Hosts the attendee authentication fragment and closes itself when a local broadcast with the
 * login action arrives. onCreate adds the fragment only on a fresh start, passes it the launching
 * intent's extras, and registers the receiver; onDestroy unregisters it. Back press finishes
 * outright when login is required on start and no sync account exists, and home finishes with no
 * transition.
 */
package com.selbero.azimov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.fragments.AttendeeAuthentication_F;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;

public class AttendeeAuthentication_Activity extends MultiEventPicker_Activity {
    /**
     * Finishes on any broadcast it receives; the filter in onCreate limits deliveries to the login
     * action.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public void onBackPressed() {
        if (AttendeeApi.isLoginRequiredOnStart(this) && !AttendeeApi.getInstance().hasSyncAccount()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When state is restored, the fragment manager brings back the fragment already added, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            AttendeeAuthentication_F fragment = new AttendeeAuthentication_F();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout, fragment);
            transaction.commit();
        }
        // This runs on every create, including restores, so each activity instance registers its
        // own receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
    }

    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException e) {
            // The exception is only logged, so super.onDestroy still runs.
            Log.verboseFor(this, "onDestroy", e);
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            // Zero for both animation resources closes the screen with no transition.
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
