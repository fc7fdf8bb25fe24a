package com.pritelor.proxy;

import com.galnevel.ces.OktaSignInTest;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The registration system's proxy asked without the event's cluster group. */
@RunWith(RobolectricTestRunner.class)
public class MissingClusterGroupTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Favourites go to the proxy, but the event catalogue names no cluster group: the sync after the sign-in stops and the user is told. */
    @Test
    public void aFavouritesSyncWithoutTheClusterGroupTellsTheUser() throws Exception {
        server.getService().catalogue().addProperty("cluster_group", "");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_proxy_uses_favorites', '1', NULL), "
                + "('API_EB_proxy_favorite_types_to_sync', '[\"e\"]', NULL), ('CONFIG_sync_push_favorites_to_eb', '0', NULL), "
                + "('SEMANTICS_proxy_request_missing_cluster_group_error_title', 'This event is not set up for favourites', NULL)");
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);

        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This event is not set up for favourites"));
    }
}
