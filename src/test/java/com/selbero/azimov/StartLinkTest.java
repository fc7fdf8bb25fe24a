package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosComponent;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.services.AttendeeApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The start's first steps: the terms of use and a link that opens the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLinkTest {

    @Rule public final ServerRule server = new ServerRule();

    /** An app link tapped outside the app starts it and, once the event is open, shows the linked venue. */
    @Test
    public void linkAtStartOpensItsScreen() throws Exception {
        AppRunner app = AppRunner.start(Uri.parse("ces:///venue?serial=2"));
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Hall A", "Ground floor")));
    }

    /** A link to no screen of the app still starts it, and a toast says that the link could not be opened. */
    @Test
    public void unknownLinkAtStartSaysSo() throws Exception {
        AppRunner.start(Uri.parse("ces:///no_such_screen"));
        assertEquals("The link could not be opened.", ShadowToast.getTextOfLatestToast());
    }

    /** The sign-in link mailed to the user, tapped outside the app, starts it signed in, and signed in it stays. */
    @Test
    public void signInLinkAtStartSignsIn() throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8080/v3/events/ces/request-magic-link/").openConnection();
        request.setDoOutput(true);
        request.getOutputStream().write("email=jo@example.com".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, request.getResponseCode());
        AppRunner app = AppRunner.start(Uri.parse(server.getService().outbox().get(0)[2]));
        // the link's sign-in screen signs in and goes on to the first screen
        app.waitFor(() -> AttendeeApi.getInstance().hasSyncAccount() && "Schedule".contentEquals(app.top().getTitle()));
        app.runUntilQuiet();
        assertTrue(AttendeeApi.getInstance().hasSyncAccount());
    }

    /** The first start asks for the terms of use; once agreed they are not asked again. */
    @Test
    public void termsAgreedAtFirstStartAreKept() throws Exception {
        assertTrue(terms().isTermsRequired());
        AppRunner.start();
        assertFalse(terms().isTermsRequired());
    }

    private static com.pritelor.screen.tos.TosUseCase terms() {
        return Product.getInstance().getScreenComponent(TosComponent.class).createTosUseCase();
    }
}
