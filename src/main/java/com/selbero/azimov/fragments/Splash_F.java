/*
 * Splash fragment that inflates the splash layout and announces its attachment. It notifies the
 * host activity when that activity implements OnSplashAttachedListener, and otherwise falls back
 * to the listener field if that field is non-null.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

public class Splash_F extends Azimov_F {
	@Override
	public void onAttach(final Context activity) {
	    super.onAttach(activity);
        if (activity instanceof OnSplashAttachedListener) {
            ((OnSplashAttachedListener) activity).onSplashAttached();
        } else if (this.listener != null) {
            this.listener.onSplashAttached();
        }
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container, 
        final Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Deprecated
    public interface OnSplashAttachedListener {
        void onSplashAttached();
    }

    private OnSplashAttachedListener listener;
}
