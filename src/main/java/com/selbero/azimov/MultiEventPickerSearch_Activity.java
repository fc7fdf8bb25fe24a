/*
 * Shows the multi event picker's search list. On a fresh start onCreate adds a search list
 * fragment into the layout container and turns on the up arrow. Each resume reports the search
 * screen to analytics. Everything else comes from MultiEventPicker_Activity, whose onCreate runs
 * first.
 */
package com.selbero.azimov;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.core.model.Product;
import com.selbero.azimov.fragments.MultiEventSearchList_F;

/**
 * Searches the events of the multi event picker
 */
public class MultiEventPickerSearch_Activity extends MultiEventPicker_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the search list
        if (savedInstanceState == null) {
            // Added only without saved state; otherwise a second search list would stack over the
            // restored one.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout, new MultiEventSearchList_F());
            ft.commit();
        }

        // display the up menu
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar gives null when the theme has no action bar, and then the up arrow
        // is skipped.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the search list counts as a new screen view.
        Product.getInstance()
                .getAnalyticsManager()
                .trackScreen(new GenericAnalyticScreen("Multi-Event Picker/search"));
    }
}
