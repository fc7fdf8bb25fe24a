/*
 * Profile tile that opens a configured url and is always available. Links within the app become a
 * Nav directly, and every other link is routed through the /web screen.
 */
package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;

/**
 * <p/>
 * Base on creating tiles for my profile screen that are app customizable
 * <p/>
 */
public class WebsiteTile extends BaseTile {

    private final String url;

    public WebsiteTile(String title, String url) {
        super(title);
        this.url = url;
    }

    @Override
    public Nav getNav() {
        Nav n = null;
        Uri uri = Uri.parse(url);
        String scheme = Controller.getAppContext().getString(R.string.app_url_scheme);

        // A relative url, or one whose scheme equals the app's own url scheme, counts as an in-app
        // route. For example, "/schedule" is relative and navigates directly, while an https url
        // is wrapped in /web.
        if (uri.isRelative() || scheme.equals(uri.getScheme())) {
            n = new Nav(uri);
        } else {
            n = new Nav("/web");
            // The web screen receives the original string, not the parsed Uri.
            n.setTargetUrl(url);
        }

        return n;
    }

    @Override
    public boolean isAvailable(Context c) {
        return true;
    }

    @Override
    protected String getBackgroundImageName() {
        return "my_profile_website_bg";
    }
}
