/*
 * Opens the side drawer and reads the first text in each row of the main and pinned menu lists,
 * comparing them with the menu in the test database. One test taps the fourth main row and checks
 * the screen it opens. The other inserts a mail link into the navigation table before the app
 * starts, then checks that it is listed last in the pinned list. titles and firstText read the
 * rows.
 */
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

/** The side drawer lists the event database's menu; a row opens its screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DrawerMenuTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theDrawerShowsTheMenuAndARowOpensItsScreen() throws Exception {
        AppRunner app = AppRunner.start();
        app.openDrawer();
        // the show's section under its header in the main list; the user's own section pinned below it
        assertEquals("[SAMPLE SHOW 2027, Schedule, Speakers]", titles(app, R.id.rv_menu_items).subList(0, 3).toString());
        // The pinned list is compared whole, so an extra or reordered row fails.
        assertEquals("[My Favourites, My Notes, Surveys, Attendees, Settings]", titles(app, R.id.rv_pinned_menu_items).toString());

        // Child index 3 is the row after the header and the two items checked above.
        app.click(((RecyclerView) app.top().findViewById(R.id.rv_menu_items)).getChildAt(3));
        assertTrue(app.texts().toString(), app.texts().contains("Northwind Audio"));
    }

    @Test
    public void aMailLinkInTheMenuIsListedWithTheOthers() throws Exception {
        // Published before AppRunner.start, so the app reads the added row when it starts.
        server.getService().publish("ces.sqlite", "INSERT INTO navigation VALUES (13, 2, 'mail', 'Contact us', 'mailto:info@example.com', '', 'all', 6)");
        AppRunner app = AppRunner.start();
        app.openDrawer();
        // The added row comes after the five existing pinned rows.
        assertEquals("[My Favourites, My Notes, Surveys, Attendees, Settings, Contact us]", titles(app, R.id.rv_pinned_menu_items).toString());
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in their child order. A row
     * with no TextView adds null.
     */
    private static List<String> titles(AppRunner app, int list) {
        RecyclerView rows = app.top().findViewById(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(firstText(rows.getChildAt(i)));
        }
        return titles;
    }

    /**
     * Depth-first: returns the text of the first TextView met in child order, even an empty one,
     * or null when the subtree holds none.
     */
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
