package com.pritelor.screen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.AttendeeApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** The sign-in link mailed to an attendee opens the login screen, which signs in with the link's tokens and goes on to the first screen (J14); the user and roles are kept (J22). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MagicLinkLoginTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Jo asks for a sign-in link (as the passwordless form does) and opens it in the app; returns once signed in. */
    public static void signIn(AppRunner app, ServerRule server) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/v3/events/ces/request-magic-link/").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("email=jo@example.com".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        List<String[]> mails = server.getService().outbox();
        String link = mails.get(mails.size() - 1)[2];
        app.open(link);
        for (long end = System.currentTimeMillis() + 60_000; !AttendeeApi.getInstance().hasSyncAccount(); Thread.sleep(20)) {
            assertTrue("not signed in", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.runUntilQuiet();
    }

    @Test
    public void theMailedLinkSignsInAndOpensTheFirstScreen() throws Exception {
        AppRunner app = AppRunner.start();
        signIn(app, server);
        assertEquals("Schedule", app.top().getTitle().toString());
        // the app's user is Jo, with the roles the sign-in brought (J22)
        User user = Product.getInstance().getAppComponent(UserManager.class).getUser();
        assertEquals(1001, user.getUserId());
        assertEquals("[attendee, exhibitor]", user.getRoles().stream().map(Role::getName).sorted().collect(Collectors.toList()).toString());
    }
}
