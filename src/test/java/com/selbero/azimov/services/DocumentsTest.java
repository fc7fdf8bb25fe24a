/*
 * Checks that a documents row on event 1's details page leads to a PDF viewer. It publishes a
 * details-display row and a document data extension to the event database, registers an app for
 * PDF views, then starts the app, opens the event and clicks the document's name. The newest
 * outgoing intent must be a chooser wrapping an ACTION_VIEW of application/pdf.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A session's documents, downloaded once and opened in the phone's PDF viewer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** A document row on the keynote's page downloads its PDF and offers it to the phone's PDF viewers. */
    @Test
    public void sessionDocumentOpensInAViewer() throws Exception {
        // The row's data_extension_key 'document' is the key given to the data extension inserted
        // next.
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, header_title, data_extension_key, sort_order)"
                + " VALUES (12, 'e', 'documents', 'Documents', 'document', 6)");
        // The JSON name is the text clicked below; its url points at the test server's port.
        server.getService().publish("ces.sqlite", "INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order) VALUES (10, 'e', 1,"
                + " 'document', '{\"name\": \"Keynote slides\", \"id\": \"d1\", \"size\": \"2048\", \"url\": \"http://127.0.0.1:8080/docs/keynote-slides.pdf\"}', 'Slides', 1)");
        // the phone has a PDF viewer
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        // Registers the viewer as handling ACTION_VIEW for application/pdf, so a PDF view intent
        // can resolve.
        AppRunner.installApp(viewer, Intent.ACTION_VIEW, "application/pdf");
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        app.click("Keynote slides");
        // Waits until the app has sent an intent out, which covers the download before the open.
        app.waitFor(() -> !app.outside.isEmpty());
        // Reads the newest outgoing intent, expected to be the chooser.
        Intent chooser = app.outside.get(app.outside.size() - 1);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
