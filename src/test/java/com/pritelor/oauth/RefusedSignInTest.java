package com.pritelor.oauth;

import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.galnevel.ces.OktaSignInTest;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sign-in that the sign-in service sends back refused (no code) leaves none of the earlier session's tokens to renew it with. */
@RunWith(RobolectricTestRunner.class)
public class RefusedSignInTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aRefusedSignInDropsTheStoredTokens() throws Exception {
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        app.open("/logout");
        assertFalse(AttendeeApi.getInstance().hasSyncAccount());

        // Login again; the user refuses at the sign-in page, which sends the browser back with an error and no code
        app.open("/my_profile");
        app.click("Login");
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_web_view);
        Uri authorize = Uri.parse(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getQueryParameter("redirect_uri")
                + "?error=access_denied&state=" + Uri.encode(authorize.getQueryParameter("state")));
        waitFor(() -> Sync.getExternalRefreshToken().isEmpty() && Sync.getExternalAuthToken().isEmpty());
        assertEquals(0L, Sync.getExternalTokenExpires());
    }
}
