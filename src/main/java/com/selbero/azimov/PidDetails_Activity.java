/*
 * Shows the PidDetails_F fragment on the multi-event picker base. On first creation it hands the
 * intent extras to the fragment as arguments, and it enables Up navigation. On save, it copies the
 * intent extras into the saved-state bundle.
 */
package com.selbero.azimov;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.fragments.PidDetails_F;

public class PidDetails_Activity extends MultiEventPicker_Activity {
    //==============================================================================================
    // ACTIVITY
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add the details fragment
        if (savedInstanceState == null && getIntent() != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PidDetails_F details = new PidDetails_F();
            details.setArguments(getIntent().getExtras());
            ft.add(R.id.layout, details);
            ft.commit();
        }

        // display the up menu
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Runs after super has written its state. The intent extras are then merged into the same
        // bundle, and a key that is also present in the extras overwrites the saved value.
        super.onSaveInstanceState(state);

        // persist the extras from the intent
        state.putAll(getIntent().getExtras());
    }
}
