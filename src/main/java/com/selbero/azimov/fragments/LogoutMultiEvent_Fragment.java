/*
 * Logs the current attendee out through AttendeeApi as soon as the fragment is created, passing
 * the host activity. Because this happens in onCreate, it runs again whenever the fragment is
 * recreated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.services.AttendeeApi;

public class LogoutMultiEvent_Fragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //call logout
        AttendeeApi.getInstance().logout(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
