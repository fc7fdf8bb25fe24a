/*
 * Shows the About screen in multi-event mode by placing a new About_Fragment into the base
 * layout's content area.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.AzimovBase_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.About_Fragment;

public class MultiEventAbout_Activity extends AzimovBase_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into R.id.content, which the base layout holds.
        setBaseContentView();

        About_Fragment f = new About_Fragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out a fragment restored into R.id.content after recreation instead of
        // stacking a second one.
        ft.replace(R.id.content, f);
        ft.commit();
    }

}
