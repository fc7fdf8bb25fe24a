/*
 * Lists favorite events with compact dates and can hide the registration marker through a theme
 * value. Callers get an instance from create, which hands the arguments to Product.getInstance(),
 * so the returned EventAdapter is whatever that product object builds.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.ViewHolder;

public class FavoritesEventsAdapter extends EventAdapter {

    public FavoritesEventsAdapter(FragmentActivity activity,
                                  Cursor cursor,
                                  View.OnClickListener listener,
                                  String analyticsSource) {
        super(activity, cursor, listener, analyticsSource);
        // Set in the constructor, so every row bound by this adapter uses the compact date.
        setCompactDate(true);
    }

    public static EventAdapter create(FragmentActivity activity,
                                      Cursor cursor,
                                      View.OnClickListener listener,
                                      String analyticsSource) {

        return Product.getInstance().createFavoritesEventsAdapter(activity, cursor, listener, analyticsSource);
    }

    @Override
    protected void bindRegistration(ViewHolder holder,
                                    int position,
                                    Context context,
                                    Event event) {

        // A nonzero theme value hides both the registration text and image on every row; with the
        // default 0 the parent binding runs.
        if (Theme.getIntOrDefault("registration_required_hide_top_right_image", 0) != 0) {
            TextView textView = (TextView) holder.get(R.id.event_registration);
            ImageView imageView = (ImageView) holder.get(R.id.img_registration);
            setVisible(textView, false);
            setVisible(imageView, false);
        } else {
            super.bindRegistration(holder, position, context, event);
        }
    }
}
