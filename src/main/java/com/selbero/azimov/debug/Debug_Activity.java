/*
 * Hosts the debug screen: a FragmentActivity whose whole content is the debug_activity layout, set
 * once in onCreate.
 */
package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;

public class Debug_Activity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
    }
}
