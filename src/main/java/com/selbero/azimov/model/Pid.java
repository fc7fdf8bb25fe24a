/*
 * Holds one event (a pid) from the multi-event catalog and drives login into it.
 * MultiEventCatalogUtil fills it through the setters from feed JSON; the Cursor constructor
 * rebuilds it from a cached pid row. needsLogin chooses between this pid's own flag and the
 * app-wide AttendeeApi setting. authenticate points Model at this pid's database before starting
 * AttendeeApi activation, and a null activation result resets that choice.
 */
package com.selbero.azimov.model;

import android.app.AlertDialog;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

import java.io.Serializable;

public class Pid implements Serializable {
    private String title;
    private String venue;
    private String website;
    /**
     * Set from the feed as login_required OR the app-wide start-up setting, or from the
     * login_required column when loaded from the cache.
     */
    private boolean loginRequired;

    public String getTitle() {
        return title;
    }

    public String getVenue() {
        return venue;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getActive() {
        return this.active;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    /**
     * These defaults match the feed parser's fallbacks and the pid table's column defaults.
     */
    public Pid(){
        this.active = 1;
        this.category = -1;
    }

    /**
     * The value is the feed's "id", stored in the pid table's "pid" column.
     */
    public String getId() {
        return this.pid;
    }

    public void setTimeStop(String timeStop) {
        this.timeStop = timeStop;
    }

    public String getDescription() {
        return description;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getTimeStop() {
        return timeStop;
    }

    public void setId(String pid) {
        this.pid = pid;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public String getGpsLng() {
        return gpsLng;
    }

    public void setOriginalId(String id) {
        this.originalId = id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setRegistrationLink(String registrationLink) {
        this.registrationLink = registrationLink;
    }

    public String getOriginalId() {
        return this.originalId;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public void setPictureThumb(String pictureThumb) {
        this.pictureThumb = pictureThumb;
    }

    public String getStartDateTz() {
        return this.startDateTz;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getPictureThumb() {
        return pictureThumb;
    }

    public String getTz() {
        return this.tz;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setEndDateTz(String endDateTz) {
        this.endDateTz = endDateTz;
    }

    public String getCountry() {
        return this.country;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getEndDateTz() {
        return this.endDateTz;
    }

    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    public String getExtra() {
        return extra;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    public void setPasswordResetPageUrl(String passwordResetPageUrl) {
        this.passwordResetPageUrl = passwordResetPageUrl;
    }

    /**
     * Comes from the feed's magic_link_enabled or the matching column, true only when the value is
     * greater than 0.
     */
    private boolean magicLinkEnabled;

    public Boolean getMagicLinkEnabled() {
        return magicLinkEnabled;
    }

    public void setStartDateTz(String startDateTz) {
        this.startDateTz = startDateTz;
    }

    public String getOriginalCode() {
        return this.originalCode;
    }

    public String getPasswordResetPageUrl() {
        return passwordResetPageUrl;
    }

    public String getRegistrationLink() {
        return this.registrationLink;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public String getStoreLink() {
        return this.storeLink;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setMagicLinkEnabled(Boolean magicLinkEnabled) {
        this.magicLinkEnabled = magicLinkEnabled;
    }

    /**
     * Get's if current project expects the user
     * to login using login feature.
     *
     * @return true if login is a required step
     * */
    public boolean needsLogin() {
        // With Product enabled, the per-pid flag decides; otherwise only the app-wide setting
        // counts, and this pid's flag is ignored.
        if(Product.getInstance().isEnabled()) {
            return loginRequired;
        }

        return AttendeeApi.isLoginRequiredOnStart(Controller.getAppContext());
    }

    public void requireLogin(final FragmentActivity activity, final Runnable onLoginAction) {
        // notifyOnFailure false means a null activation result runs nothing; only a true result
        // runs the action.
        authenticate(activity, false, onLoginAction);
    }

    public void authenticate(final FragmentActivity activity, final boolean notifyOnFailure, final Runnable runAction) {
        //Step 1. Set db name
        Model.setDbName(getId());
        Model.setCurrentPidOriginalId(this.getOriginalId());

        // Runs before activate is started, with this pid as its argument.
        Product.getInstance().recoverPassword(this);

        // on activate
        AttendeeApi.getInstance().activate(activity, result -> {
            // A null result means: clear the stored credentials, reset the database name, and run
            // the action only if notifyOnFailure is set. True runs the action and keeps this pid's
            // database name. False shows an error dialog and runs nothing.
            if(result == null) {
                AttendeeApi.getInstance().clearStoredCredentials();

                Model.resetDbName();

                if (notifyOnFailure) {
                    runAction.run();
                }
            } else if (result) {
                runAction.run();
            } else {
                // The dialog is built and shown through Util.runOnMainThread, since Android only
                // allows UI work on the main thread.
                Util.runOnMainThread(() -> {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(SEMANTICS.loginErrorGenericMessage());
                    // The empty listener leaves the OK button with its default behaviour of
                    // dismissing the dialog.
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });

                    builder.create().show();
                });
            }
        });
    }

    // core
    private String pid;
    private String timeStart;
    private String timeStop;
    private String startDateTz;
    private String endDateTz;
    private String tz;

    private String city;
    private String country;

    // coo
    private String gpsLat;
    private String gpsLng;
    // other
    private String pictureUrl;
    private String pictureThumb;
    private String backgroundImageUrl;
    private String description;
    private String originalId;
    private String originalCode;
    private String registrationLink;
    private String storeLink;

    // visibility
    private int active = 1;
    private int category = -1;

    /* Application auth params.
     * */
    private String passwordResetPageUrl;
    private String authUrl;
    private String authToken;
    private String extra;

    /**
     * Expects a pid-table row. Every column except category is read with getColumnIndexOrThrow, so
     * a projection missing one throws IllegalArgumentException.
     */
    public Pid(final Cursor c) {
        this.pid = c.getString(c.getColumnIndexOrThrow("pid"));
        this.title = c.getString(c.getColumnIndexOrThrow("title"));
        this.timeStart = c.getString(c.getColumnIndexOrThrow("time_start"));
        this.timeStop = c.getString(c.getColumnIndexOrThrow("time_stop"));
        this.startDateTz = c.getString(c.getColumnIndexOrThrow("start_date_tz"));
        this.endDateTz = c.getString(c.getColumnIndexOrThrow("end_date_tz"));
        this.tz = c.getString(c.getColumnIndexOrThrow("tz"));
        this.city = c.getString(c.getColumnIndexOrThrow("city"));
        this.country = c.getString(c.getColumnIndexOrThrow("country"));
        this.gpsLat = c.getString(c.getColumnIndexOrThrow("gps_lat"));
        this.gpsLng = c.getString(c.getColumnIndexOrThrow("gps_lng"));
        this.pictureUrl = c.getString(c.getColumnIndexOrThrow("picture_url"));
        this.pictureThumb = c.getString(c.getColumnIndexOrThrow("picture_thumb"));
        this.backgroundImageUrl = c.getString(c.getColumnIndexOrThrow("background_image_url"));
        this.description = c.getString(c.getColumnIndexOrThrow("description"));
        this.website = c.getString(c.getColumnIndexOrThrow("website"));
        this.venue = c.getString(c.getColumnIndexOrThrow("venue"));
        this.active = c.getInt(c.getColumnIndexOrThrow("active"));

        // category alone is optional. When the cursor lacks it, the field keeps its -1 default
        // instead of throwing.
        if(c.getColumnIndex("category") >= 0){
            this.category = c.getInt(c.getColumnIndexOrThrow("category"));
        }

        this.originalId = c.getString(c.getColumnIndexOrThrow("original_id"));
        this.registrationLink = c.getString(c.getColumnIndexOrThrow("registration_link"));
        this.storeLink = c.getString(c.getColumnIndexOrThrow("store_link"));
        this.passwordResetPageUrl = c.getString(c.getColumnIndexOrThrow("password_reset_page_url"));
        this.authUrl = c.getString(c.getColumnIndexOrThrow("auth_url"));
        this.authToken = c.getString(c.getColumnIndexOrThrow("auth_token"));


        this.originalCode = c.getString(c.getColumnIndexOrThrow("original_code"));
        // Integer columns become booleans as greater than 0, so 0 or a negative value means false.
        this.loginRequired = c.getInt(c.getColumnIndexOrThrow("login_required")) > 0;
        this.extra = c.getString(c.getColumnIndexOrThrow("extra"));
        this.magicLinkEnabled =
            c.getInt(c.getColumnIndexOrThrow("magic_link_enabled")) > 0;
    }
}
