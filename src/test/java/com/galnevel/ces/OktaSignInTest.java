package com.galnevel.ces;

import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Sync;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in at the organiser's sign-in service (OIDC with PKCE, the stand-in server's) from the app's Login. */
@RunWith(RobolectricTestRunner.class)
public class OktaSignInTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** On My profile the user presses Login and signs in on the sign-in page; the page's redirect comes back to the app. */
    public static void signIn(AppRunner app) throws Exception {
        app.open("/my_profile");
        app.click("Login");
        app.signInOnPage();
        waitFor(() -> AttendeeApi.getInstance().hasSyncAccount());
    }

    @Test
    public void signingInAtTheSignInServiceSignsTheUserIntoTheApp() throws Exception {
        AppRunner app = AppRunner.start();
        signIn(app);
        assertEquals("Jo Smith", AttendeeApi.getInstance().getProfile().getName());
        assertEquals("1001", Sync.getExternalUserId());
        assertFalse(Sync.getExternalRefreshToken().isEmpty());
        assertFalse(Sync.getExternalPrefs().getString(CESConstants.INSTANCE.getPkceVerifierKey(), "").isEmpty());
    }

    /** A guest opening My profile for the first time is asked to sign in: the sign-in page comes up by itself. */
    @Test
    public void aGuestOpeningMyProfileIsShownTheSignInPage() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/my_profile");
        app.signInOnPage();
        waitFor(() -> AttendeeApi.getInstance().hasSyncAccount());
        assertEquals("1001", Sync.getExternalUserId());
    }

    /** The phone loses its connection as the sign-in page comes back: the login ends, and the next Login signs the user in. */
    @Test
    public void aSignInWhoseTokensCannotBeFetchedEndsAndTheNextOneWorks() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/my_profile");
        app.click("Login");
        app.signInOnPage(server::stop);
        app.runUntilQuiet();
        app.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        server.start();
        signIn(app);
        assertEquals("1001", Sync.getExternalUserId());
    }

    private int favouriteSyncs;

    @Subscribe
    public void onFavouriteSync(FavoriteSyncApi.OnFavoriteSyncFinished event) {
        favouriteSyncs++;
    }

    /**
     * Favourites go both ways with the registration system's proxy, signed with the sign-in service's token,
     * which the app refreshes first once it has expired.
     */
    @Test
    public void favouritesSyncWithTheRegistrationProxyOnARefreshedToken() throws Exception {
        // the organiser's settings: sessions' favourites go to the registration system's proxy (only)
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_proxy_uses_favorites', '1', NULL)");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('API_EB_proxy_favorite_types_to_sync', '[\"e\"]', NULL)");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_sync_push_favorites_to_eb', '0', NULL)");
        BusProvider.register(this);
        AppRunner app = AppRunner.start();
        signIn(app);
        assertTrue(FavoriteSyncApi.getInstance() instanceof CESFavoriteSyncApi);
        // the app's own favourites sync after the sign-in is over
        app.waitFor(() -> favouriteSyncs > 0);
        // the person starred session s3 on another phone
        assertTrue(proxyFavourites("[{\"object_id\":\"s3\",\"type\":\"e\",\"timestamp\":\"2027-01-10T08:00:00Z\",\"value\":\"1\"}]").contains("s3"));
        String token = Sync.getExternalToken();
        // an hour later the token has expired; the user stars a session
        Sync.getExternalPrefs().putLong("external_token_expires", System.currentTimeMillis() - 1);
        app.back();
        View star = AppRunner.find(app.top().getWindow().getDecorView(), "Compilers for Everyone"); // session s4
        while (star.findViewById(R.id.favorite) == null) {
            star = (View) star.getParent();
        }
        app.click(star.findViewById(R.id.favorite));

        app.waitFor(() -> EventFavorites.isEventFavorite(3) && !token.equals(Sync.getExternalToken()));
        assertTrue(proxyFavourites("[]").contains("s4"));
    }

    /** The person's favourites that the registration system's proxy holds after taking these (a JSON array), as it answers. */
    private static String proxyFavourites(String data) throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8080/v1/favs/ces").openConnection();
        request.setDoOutput(true);
        request.setRequestProperty("Content-Type", "application/json");
        request.getOutputStream().write(("{\"sso_id\":\"" + Sync.getExternalUserId() + "\",\"sso_token\":\"" + Sync.getExternalToken()
                + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
