package com.pritelor.core.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The side drawer lists the event database's menu; a row opens its screen (J6). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DrawerMenuTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theDrawerShowsTheMenuAndARowOpensItsScreen() throws Exception {
        AppRunner app = AppRunner.start();
        RecyclerView pinned = app.top().findViewById(R.id.rv_pinned_menu_items);
        List<String> titles = new ArrayList<>();
        View venues = null;
        for (int i = 0; i < pinned.getChildCount(); i++) {
            View row = pinned.getChildAt(i);
            String title = firstText(row);
            titles.add(title);
            if ("Venues".equals(title)) {
                venues = row;
            }
        }
        // both sections of the sample menu are pinned: their items, in order, without headers
        assertEquals("[Schedule, Speakers, Exhibitors, Venues, Map, About, My Favourites]", titles.subList(0, 7).toString());

        venues.performClick();
        app.runUntilQuiet();
        assertTrue(app.texts().toString(), app.texts().contains("Convention Centre"));
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
