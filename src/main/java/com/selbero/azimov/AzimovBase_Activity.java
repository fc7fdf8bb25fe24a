/*
 * Deprecated base activity that creates an ActivityThemer before the AppCompat onCreate and offers
 * setBaseContentView to inflate the activity_base layout.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.core.activity.theme.ActivityThemer;

@Deprecated
public class AzimovBase_Activity extends AppCompatActivity {

    protected void onPostResume() {
        super.onPostResume();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onUserLeaveHint() {
        System.currentTimeMillis();
    }

    public void setBaseContentView() {
        super.setContentView(R.layout.activity_base);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Constructed before super.onCreate, so whatever it applies precedes the AppCompat setup.
        new ActivityThemer(this);
        super.onCreate(savedInstanceState);
    }
}
