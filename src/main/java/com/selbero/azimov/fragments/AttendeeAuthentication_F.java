/*
 * Shows the login view from the username/password attendee API and reacts to the login result.
 * onCreateView gets the view from the API, and onInitState binds it, sets the title and handles
 * the outcome. A true result is broadcast locally. When the attendee list may be viewed, it also
 * starts an attendee database sync that posts OnAttendeeDbReady on success. A false result shows a
 * generic error toast, and a null result does nothing.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.util.alert.AlertUtil;

public class AttendeeAuthentication_F extends Azimov_F {

    private AttendeeApiWithUsernamePassword getApi() {
        // Casts the shared AttendeeApi instance, so this fragment requires the username/password
        // implementation to be the installed one; any other type throws ClassCastException.
        return (AttendeeApiWithUsernamePassword) AttendeeApi.getInstance();
    }

    @Override
    protected void onInitState(Bundle onSavedInstanceState) {
        applyTitle();

        getApi().bindLoginView(getActivity(), getView(), new OnFinishListener() {
            @Override
            public void onFinish(Boolean result) {
                if (null != result) {
                    if (result) {
                        // broadcast the successful login
                        Intent intent = new Intent("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN");
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

                        // sync attendee data if the attendee list may be viewed
                        final AttendeeApi api = AttendeeApi.getInstance();
                        if (api.canViewAttendeeList()) {
                            api.syncAttendeeDb(getActivity(), new OnFinishListener() {
                                @Override
                                public void onFinish(Boolean result) {
                                    // Only a non-null true sync result posts the ready event.
                                    if (result != null && result) {
                                        BusProvider.post(new AttendeeApi.OnAttendeeDbReady());
                                    }
                                }
                            });
                        }
                    } else {
                        AlertUtil.newToastBuilder()
                                .setText(SEMANTICS.loginErrorGenericMessage())
                                .show();
                    }
                }
            }
        });
    }


    public void applyTitle() {
        // The title is fixed text, unlike the error message, which comes from SEMANTICS.
        getActivity().setTitle("Multi-Event Picker");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getApi().createLoginView(inflater, container);
    }

}
