/*
 * Turns a Nav into an action. dispatchNav first removes any push tags listed in the nav, then
 * takes the first matching branch. Tag-only navs and empty alerts do nothing; email, feedback,
 * logout and favorite paths act at once. Any nav with an alert message goes to the bus or to a
 * background notification, and forced-login navs without an account are sent to "/login". The rest
 * become ReplaceInfo events on the bus, with "/video" falling back to "/web". Branch order decides
 * the result: an "/email" nav with an alert message still sends email.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.core.notifications.BackgroundNotificationHelper;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteNavParser;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.PushServiceAdapter;

import java.io.File;
import java.net.URI;

public class ReplaceInfoUtil {

    public static void refreshObject(DataObject dataObject) {
        dataObject.openInNavigation();
    }

    /**
     * Post a replace info
     */
    private static void postReplaceInfo(Nav nav, boolean immediate) {

        // A nav without a class name is dropped without posting anything.
        if (!nav.hasClassName()) {
            return;
        }

        ReplaceInfo ri = new ReplaceInfo(nav);
        if (immediate) {
            ri.markReady();
        }

        // Interstitial image and video navs also call release() on the event before it is posted.
        if ("/interstitial_image".equals(nav.getPath())
                || "/interstitial_video".equals(nav.getPath())) {
            ri.release();
        }

        BusProvider.post(ri);
    }

    public static void dispatchNav(Nav nav, boolean immediate) {

        Log.debug("ReplaceInfoUtil", "Posting " + nav.toString());

        String id = nav.getUaTags();
        if (!TextUtils.isEmpty(id)) {
            PushServiceAdapter psa = Product.getInstance().getAppComponent(PushServiceAdapter.class);
            // The list is split on commas without trimming: "a,b" removes "a" and "b", while "a,
            // b" removes "a" and " b".
            String[] ids = id.split(",");
            for (String s : ids) {
                psa.removeTag(s);
            }
        }

        // Applies when the nav or its alert nav has this path, so the tag removal above is the
        // nav's only effect.
        if ("/tag_urban_airship".equals(nav.getPath()) || (null != nav.getAlertNav() && "/tag_urban_airship".equals(nav.getAlertNav().getPath()))) {
            //no replacement
        } else if ("/alert".equals(nav.getPath()) && TextUtils.isEmpty(nav.getAlertMessage())) {
            //no replacement
        } else if ("/email".equals(nav.getPath())) {
            Context context = Controller.getAppContext();
            Util.sendEmail(context, new String[]{nav.getEmailRecipient()}, nav.getEmailSubject(), nav.getEmailBody(), null, context.getString(R.string.email));
        } else if ("/feedback_eventbase".equals(nav.getPath())) {
            About_Fragment.sendFeedback(Controller.getAppContext());
        } else if ("/logout_dialog".equals(nav.getPath())) {
            DialogController.createLogoutDialog(false);
        } else if ("/favorite".equals(nav.getPath())) {
            FavoriteNavParser favoriteNavParser = new FavoriteNavParser();
            favoriteNavParser.autoSetFavorite(nav);
        } else if (!TextUtils.isEmpty(nav.getAlertMessage())) {

            AlertInfo ai = new AlertInfo(nav);

            // When Util.isMainScreenInFront() is true, the alert goes on the bus; otherwise it is shown as
            // a background notification.
            if (Util.isMainScreenInFront()) {
                BusProvider.post(ai);
            } else {
                Product p = Product.getInstance();
                BackgroundNotificationHelper backgroundNotificationHelper = new BackgroundNotificationHelper(p.getAnalyticsManager());
                backgroundNotificationHelper.showBeaconNotification(nav);
            }

        } else if (nav.isForceLogin() && !AttendeeApi.getInstance().hasSyncAccount()) {

            // Because this branch comes after the alert branch, a nav with an alert message is
            // never sent to login.
            Nav loginNav = new Nav("/login");
            loginNav.setRedirect(nav.toUri());

            BusProvider.post(new ReplaceInfo(loginNav));
        } else if ("/tabs".equals(nav.getPath())) {

            // "/tabs" bypasses postReplaceInfo, so it is posted without the class-name check and
            // is explicitly marked as not ignored.
            ReplaceInfo ri = new ReplaceInfo(nav);
            ri.setIgnored(false);
            if (immediate) {
                ri.markReady();
            }

            BusProvider.post(ri);
        } else if ("/video".equals(nav.getPath()) && !TextUtils.isEmpty(nav.getTargetUrl())) {

            String targetUrl = nav.getTargetUrl();
            URI u = URI.create("android.resource://" + Controller.getAppContext().getPackageName() + "/raw/" + targetUrl);
            File file = null;
            try {
                // Any failure building the File leaves file null, and the resource lookup below
                // then decides alone.
                file = new File(u);
            } catch (Exception ex) {
                //ignore...
            }

            // If no bundled raw resource (or existing File) matches, the same targetUrl is opened
            // as /web instead.
            Context appContext = Controller.getAppContext();
            // getIdentifier returns 0 when no raw resource has that name. For example, targetUrl
            // "intro" passes only if a raw resource named intro is bundled.
            if ((null != file && file.exists())
                    || appContext.getResources().getIdentifier(targetUrl, "raw", appContext.getPackageName()) != 0) {
                postReplaceInfo(nav, immediate);
            } else {
                //file does not exist
                Nav webNav = new Nav("/web");
                webNav.setTargetUrl(targetUrl);

                postReplaceInfo(webNav, immediate);
            }
        } else {
            postReplaceInfo(nav, immediate);
        }
    }

    public static void handleNav(Nav nav) {
        // The static form never marks the event ready; only the instance overload can pass
        // immediate as true.
        dispatchNav(nav, false);
    }

    public void handleNav(Nav nav, boolean immediate) {
        dispatchNav(nav, immediate);
    }
}
