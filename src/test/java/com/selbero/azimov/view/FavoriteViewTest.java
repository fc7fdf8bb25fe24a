/*
 * Checks that a FavoriteView reused in a list row updates its separator. The view is bound first
 * with a default HiddenFavorite, then with one whose isFavorite returns true. After the second
 * bind the separator must be visible and 1 dp wide.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.HiddenFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * xhdpi makes the density 2, which the width check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FavoriteViewTest {

    /** A list row's favourite view bound to a non-favourite and then reused for a favourite shows the separator, its width in dp. */
    @Test
    public void reusedForAFavoriteItShowsTheSeparator() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FavoriteView view = new FavoriteView(activity);
        // The first bind uses a plain HiddenFavorite, so the second bind has to switch the view
        // over as a reused row would.
        view.bindFavorite(new Venue(1), "", activity, object -> new HiddenFavorite(), true);
        // An anonymous subclass overrides only isFavorite, so this bind differs from the first in
        // the favourite flag and the venue.
        view.bindFavorite(new Venue(2), "", activity, object -> new HiddenFavorite() {
            @Override public boolean isFavorite() { return true; }
        }, true);
        View separator = view.findViewById(R.id.view_separator);
        assertEquals(View.VISIBLE, separator.getVisibility());
        // At density 2, 1 dp is 2 pixels.
        assertEquals(2, separator.getLayoutParams().width); // 1 dp at xhdpi
    }
}
