/*
 * Checks that a ProfileTileViewHolder reused for a new tile updates its icon visibility. The
 * holder is bound first to a WebsiteTile and then to a NoteTile on the same inflated view, and the
 * icon must be visible after the second bind.
 */
package com.selbero.azimov.viewholders;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.tile.NoteTile;
import com.selbero.azimov.model.tile.WebsiteTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTileViewHolderTest {

    /** A profile tile reused for a tile with an icon, after one without, shows the icon. */
    @Test
    public void reusedForATileWithAnIconItShowsTheIcon() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The holder's layout is inflated with no parent, as a fresh row would be, and handed to
        // the holder.
        ProfileTileViewHolder holder = new ProfileTileViewHolder(activity, View.inflate(activity, ProfileTileViewHolder.tileLayout, null));
        // Binding twice on one holder mimics a recycled row, so any state left from the first bind
        // shows up in the check.
        holder.bind(new WebsiteTile("Website", "https://example.com"));
        holder.bind(new NoteTile("Notes"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.my_profile_tile_icon).getVisibility());
    }
}
