/*
 * Opens the event picker through MultiEventPicker on the app's top activity and drives its list.
 * Each test waits with runUntilQuiet after a start or a tap. The second test edits the served
 * catalogue before the app starts, so the picker receives the changed entry.
 */
package com.pritelor.multievent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The event picker lists the catalogue's events; tapping one selects it and opens its guide. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MEGActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void pickingAnEventOpensItsGuide() throws Exception {
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        app.settle();
        assertTrue(app.top() instanceof MEGActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Sample Show 2027"));

        View tile = AppRunner.find(app.top().getWindow().getDecorView(), "Sample Show 2027");
        // The found view holds the title text but may not be the click target, so parents are
        // climbed to the first clickable one, the row.
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        app.runUntilQuiet();
        assertTrue(app.top().toString(), app.top() instanceof DualPanelActivity);
        // Picking the event switches the model's database name to that event's.
        assertEquals("ces", Model.getDbName());
    }

    /** An event's row shows its thumbnail picture (here a drawable's name, as the catalogue may give), not its background. */
    @Test
    public void anEventsRowShowsItsThumbnail() throws Exception {
        JsonObject event = server.getService().catalogue().getAsJsonArray("events").get(0).getAsJsonObject();
        // The thumbnail and the background name two different drawables, so the resource the
        // thumbnail was made from tells which field the row used.
        event.addProperty("thumb_image", "multievent_header");
        event.addProperty("background_image_url", "megaphone");
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        View title = AppRunner.find(app.top().getWindow().getDecorView(), "Sample Show 2027");
        // The title's grandparent is taken as the row that holds the thumbnail view.
        ImageView thumbnail = ((View) title.getParent().getParent()).findViewById(R.id.thumbnail);
        assertEquals(R.drawable.multievent_header, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }
}
