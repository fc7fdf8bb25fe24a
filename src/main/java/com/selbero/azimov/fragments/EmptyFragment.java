/*
 * Shows a placeholder screen from fragment_empty; when the arguments carry ARG_EMPTY_TEXT, that
 * text becomes the title of its EmptyView.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

public class EmptyFragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, or without that key, the layout is shown as inflated and the
        // EmptyView is left untouched.
        if (getArguments() != null && getArguments().containsKey("ARG_EMPTY_TEXT")) {

            // getView() is the view returned by onCreateView, so fragment_empty must contain
            // ev_empty.
            EmptyView emptyView = (EmptyView) getView().findViewById(R.id.ev_empty);

            String text = getArguments().getString("ARG_EMPTY_TEXT");

            EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
            builder.setTitle(text);
            builder.build();

            emptyView.setState(0);
        }
    }
}
