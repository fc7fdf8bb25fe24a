/*
 * Swaps the overflow button image on the share action provider's action view for a share drawable,
 * keeping the superclass's chooser behaviour.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;

/**
 * Creates a share action provider that replaces the overflow icon with something sleeker
 */
public class AzimovShareActionProvider extends ShareActionProvider {

    public AzimovShareActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // The cast requires the superclass to return an ActivityChooserView; any other view type
        // throws ClassCastException here.
        ActivityChooserView view = (ActivityChooserView)super.onCreateActionView();
        // Runs on each onCreateActionView call.
        view.setExpandActivityOverflowButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_share));
        return view;
    }
}
