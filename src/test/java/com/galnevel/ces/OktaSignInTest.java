package com.galnevel.ces;

import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in at the organiser's sign-in service (OIDC with PKCE, the stand-in server's) from the app's Login (J25). */
@RunWith(RobolectricTestRunner.class)
public class OktaSignInTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** On My profile the user presses Login and signs in on the sign-in page; the page's redirect comes back to the app. */
    public static void signIn(AppRunner app) throws Exception {
        app.open("/my_profile");
        app.click("Login");
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_web_view);
        // the page's form, filled in and sent as the browser sends it
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("username=jo%40example.com&password=secret1".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
        waitFor(() -> AttendeeApi.getInstance().hasSyncAccount());
    }

    @Test
    public void signingInAtTheSignInServiceSignsTheUserIntoTheApp() throws Exception {
        AppRunner app = AppRunner.start();
        signIn(app);
        assertEquals("Jo Smith", AttendeeApi.getInstance().getProfile().getName());
        assertEquals("1001", Sync.getExternalUserId());
        assertFalse(Sync.getExternalRefreshToken().isEmpty());
        assertFalse(Sync.getExternalPrefs().getString2(CESConstants.INSTANCE.getPkceVerifierKey(), "").isEmpty());
    }
}
