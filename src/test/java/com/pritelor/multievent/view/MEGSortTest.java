package com.pritelor.multievent.view;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.google.gson.JsonObject;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.multievent.MultiEventPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The event picker's list is grouped by date (featured, upcoming) or by the titles' first letters, as the user picks; by distance it asks for the location permission first. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MEGSortTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theEventsAreSortedByTitleOrDate() throws Exception {
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        assertDateGroups(allTab(app));

        app.click("A-Z");
        assertEquals(List.of("D", "Design Week 2027", "S", "Sample Show 2027"), allTab(app));

        app.click("Date");
        assertDateGroups(allTab(app));

        // by distance: the app first asks the user for the location permission (the location itself
        // comes from Google Play services, which this phone has not)
        app.click("Distance");
        app.waitFor(() -> app.outside.stream().anyMatch(asked -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())
                && List.of(Manifest.permission.ACCESS_COARSE_LOCATION).equals(List.of(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")))));
    }

    /** An event that started yesterday and ends tomorrow is listed as happening now. */
    @Test
    public void anEventRunningTodayIsHappeningNow() throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        JsonObject event = server.getService().catalogue().getAsJsonArray("events").get(1).getAsJsonObject();
        event.addProperty("start_date", now.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        event.addProperty("end_date", now.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        event.addProperty("start_date_tz", now.minusDays(1).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        event.addProperty("end_date_tz", now.plusDays(1).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();

        assertEquals(List.of("Featured", "Sample Show 2027", "Happening now", "Design Week 2027"), allTab(app));
    }

    /** Featured first, then the other events under their date group (upcoming, or past once over) */
    private static void assertDateGroups(List<String> list) {
        assertEquals(List.of("Featured", "Sample Show 2027"), list.subList(0, 2));
        assertEquals(List.of("Design Week 2027"), list.subList(3, list.size()));
    }

    /** The group headers and event titles of the "All" tab's list. */
    private static List<String> allTab(AppRunner app) throws Exception {
        app.runUntilQuiet();
        List<String> texts = app.texts();
        return texts.subList(texts.indexOf("A-Z") + 1, texts.lastIndexOf("Date")).stream()
                .filter(text -> !text.contains(" | ")).collect(java.util.stream.Collectors.toList());
    }
}
