package com.pritelor.screen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.stream.Collectors;

/** The sign-in link mailed to an attendee opens the login screen, which signs in with the link's tokens and goes on to the first screen; the user and roles are kept. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MagicLinkLoginTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theMailedLinkSignsInAndOpensTheFirstScreen() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        assertEquals("Schedule", app.top().getTitle().toString());
        // the app's user is Jo, with the roles the sign-in brought
        User user = Product.getInstance().getAppComponent(UserManager.class).getUser();
        assertEquals(1001, user.getUserId());
        assertEquals("[attendee, exhibitor]", user.getRoles().stream().map(Role::getName).sorted().collect(Collectors.toList()).toString());
    }

    /** Opened while signed in already, the login screen goes straight on to the screen it was to lead to. */
    @Test
    public void signedInTheLoginScreenGoesOnToItsRedirect() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/login?redirect=" + Uri.encode("/venues"));
        assertTrue(app.texts().toString(), app.texts().contains("Convention Centre"));
    }
}
