/*
 * Handles a tap on a favorite control. When the base class finds conflicting events, the tap is
 * handed to its conflict dialog and nothing else runs here. Otherwise the favorite is toggled, the
 * device calendar is updated, and push tags are adjusted. The listener may then prompt for login
 * or an app rating, records feedback state for events, and starts a favorite sync. The login and
 * rating prompts share a tap counter kept in preferences, and the rating prompt also keeps a
 * comma-separated list of the times earlier prompts were shown.
 */
package com.selbero.azimov.listeners;

import com.selbero.azimov.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AzimovFavoriteClickListener extends BaseFavoriteClickListener {


    public AzimovFavoriteClickListener(Favorite favorite, FragmentActivity fa, FavoriteView favoriteView) {
        super(favorite, fa, favoriteView);
    }

    /**
     * Show the rating prompt once enough favorites were tapped
     * and no earlier prompt was shown within the last day
     */
    private static void maybeShowRatingPrompt(int timesTapped, Activity activity) {
        // The tap threshold grows with each prompt already shown: prompt number n, counting from
        // zero, needs at least ratingPromptCount * (n + 1) taps.
        int ratingPromptCount = CONFIG.ratingPromptAttempts();
        String[] timeStampsOfTimesPrompted;
        // Stored as millisecond timestamps joined by ", ", such as "1000, 2000"; an empty string
        // means no prompt has been recorded yet.
        String str_promptedTimes = Prefs.getDefault().getString("rating_prompt_times", "");
        //convert this into a string array with split and spaces
        if (TextUtils.isEmpty(str_promptedTimes)) {
            // An empty preference must give zero earlier prompts, because splitting an empty
            // string would yield a one-element array holding "".
            timeStampsOfTimesPrompted = new String[]{};
        } else {
            timeStampsOfTimesPrompted = str_promptedTimes.split(",");
        }
        // Once the configured maximum number of prompts is reached, no further rating prompt is
        // ever shown from favoriting.
        if (timeStampsOfTimesPrompted.length < CONFIG.numberOfTimesToPromptFromFavoriting()) {
            boolean itHasBeenTwentyFourHoursSinceAllPrompts = true;
            for (String time : timeStampsOfTimesPrompted) {
                long previousPrompt;
                // Empty entries count as time zero, so they never block the prompt.
                if (TextUtils.isEmpty(time)) {
                    previousPrompt = 0;
                } else {
                    // Trimming is needed because every saved entry after the first carries a
                    // leading space from the ", " separator; non-numeric text would throw
                    // NumberFormatException here.
                    previousPrompt = Long.parseLong(time.trim());
                }
                // Any earlier prompt within the last 24 hours (86,400,000 ms) blocks this one.
                if (previousPrompt + (24 * 60 * 60 * 1000) > System.currentTimeMillis()) {
                    itHasBeenTwentyFourHoursSinceAllPrompts = false;
                }
            }

            // Example: with ratingPromptCount 5 and one earlier prompt, fewer than 5 + 1 * 5 = 10
            // taps suppresses the prompt; at 10 or more taps the 24-hour result stands.
            itHasBeenTwentyFourHoursSinceAllPrompts = timesTapped < ratingPromptCount + timeStampsOfTimesPrompted.length * ratingPromptCount ? false : itHasBeenTwentyFourHoursSinceAllPrompts;
            // A tap count of zero never prompts, even when the threshold computed above is zero or
            // below.
            itHasBeenTwentyFourHoursSinceAllPrompts = timesTapped != 0 && itHasBeenTwentyFourHoursSinceAllPrompts;
            if (itHasBeenTwentyFourHoursSinceAllPrompts) {
                // Nothing is shown or recorded when no rating dialog is provided.
                DialogFragment dialog = Util.getRatingDialog();
                if (dialog != null) {
                    if (activity instanceof FragmentActivity) { //u never know
                        // Showing needs a support fragment manager, so a timestamp is recorded
                        // only when the dialog was actually shown from a FragmentActivity.
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "rating");

                        long currentTimeMillis = System.currentTimeMillis();
                        //add currentTime in Millis and convert it back to a comma deliminated
                        timeStampsOfTimesPrompted = ArrayUtil.concatArrays(timeStampsOfTimesPrompted, new String[]{currentTimeMillis + ""});
                        // Arrays.toString yields "[a, b]"; stripping the brackets leaves the ",
                        // "-separated form that the parser above splits and trims.
                        String saveThis = Arrays.toString(timeStampsOfTimesPrompted);
                        saveThis = saveThis.substring(1, saveThis.length() - 1);
                        Prefs.getDefault().putString("rating_prompt_times", saveThis);
                    }
                }
            }
        }
    }

    /**
     * Sync pending favorites
     */
    private void syncPendingFavorites() {
        // A sync is started only when there is a sync account and favorite sync is configured.
        if (AttendeeApi.getInstance().hasSyncAccount()) {
            if (FavoriteSyncApi.getInstance().isFavoriteSyncConfigured()) {
                FavoriteSyncApi.getInstance().syncFavorites(null);
            }
        }
    }

    @Override
    protected void onFavoriteClick(View v) {

        // A true result means conflicts exist and the base class has already opened the conflict
        // dialog, whose positive action does the toggling, so none of the steps below run.
        if (restoreEventFavorites()) {

            // calls asynchronously
        } else {

            // hard toggle
            final FavoriteStatus favoriteStatus = favorite.toggle(null, activity, 2);

            // The toggle result decides the calendar action: a favorited result adds this event,
            // and any other status rebuilds the calendar from the current agenda items.
            if (FavoriteStatus.FAVORITED.equals(favoriteStatus)) {
                addToCalendar();
            } else {
                removeFromCalendar();
            }

            // push tags
            Set<String> tags = new HashSet<>();
            PushServiceAdapter pushServiceAdapter = Product.getInstance().getAppComponent(PushServiceAdapter.class);
            // The tags are the serial, the name and each comma-separated category. They are added
            // while the item is favorited and removed otherwise, so both sets must match.
            if (pushServiceAdapter.isPushEnabled()) {
                tags.add(favorite.getDataObject().getSerial() + "");
                tags.add(favorite.getDataObject().name());
                // This reads the favorite's state after the toggle to choose between adding and
                // removing tags; a null or empty category string adds no category tags.
                if (favorite.isFavorited()) {
                    String categories = favorite.getDataObject().getCategoryNames();
                    if (!TextUtils.isEmpty(categories)) {
                        Collections.addAll(tags, categories.split(","));
                    }
                    pushServiceAdapter.addTags(tags);
                } else {
                    pushServiceAdapter.removeTags(tags);
                }
            }

            // first favorite we try to sign them in
            boolean isFavorite = favoriteStatus.equals(FavoriteStatus.FAVORITED);

            // Login and rating prompts are exclusive on one tap: the rating branch is reached only
            // when the login dialog was not shown.
            boolean shouldShowRate = true;
            // if the person just favorited we should ask them to login
            // as long as they are not already logged in
            if (isFavorite) {

                // get the number of times this has been pressed
                Prefs prefs = Prefs.getDefault();
                // The counter rises only on taps that result in a favorite, and it is saved before
                // either prompt so both see the same value.
                int timesTapped2 = prefs.getInt("times_tapped", 0) + 1;
                Prefs.getDefault().putInt("times_tapped", timesTapped2);

                // With loginPromptCount 3, the login dialog can show on taps 1, 3, 6, 9 and so on;
                // a value of zero or less disables it, and the earlier check also avoids a modulo
                // by zero.
                int loginPromptCount = CONFIG.loginPromptAttempts();

                // if we have not shown the dialog fragment yet
                if (!AttendeeApi.getInstance().hasSyncAccount() &&
                        loginPromptCount > 0 &&
                        FavoriteSyncApi.getInstance().isSyncEnabled() &&
                        (timesTapped2 == 1 || (timesTapped2 % loginPromptCount) == 0)) {


                    // Inflated with a null parent because the AlertDialog supplies the container;
                    // the title and subtitle come from configured text.
                    View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_favorite_login, null);
                    TextView title = (TextView) dialogContent.findViewById(R.id.title);
                    title.setText(SEMANTICS.loginPromptTitle());
                    TextView subtitle = (TextView) dialogContent.findViewById(R.id.subtitle);
                    subtitle.setText(SEMANTICS.loginPromptSubtitle());

                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_fav_title)
                            .setView(dialogContent)
                            .setPositiveButton(R.string.dialog_fav_btn_login, new DialogInterface.OnClickListener() {
                                // Activation is started with no listener, so nothing here reacts
                                // to its outcome.
                                public void onClick(DialogInterface dialog, int id) {
                                    // FIRE LOGIN ACTIVITY
                                    AttendeeApi.getInstance().activate(activity, (AttendeeApi.OnAttendeeActivatedListener) null);
                                }
                            })
                            .setNegativeButton(R.string.dialog_not_now, null)
                            .create().show();

                    shouldShowRate = false;

                } else if (shouldShowRate) {
                    // The updated tap count is passed, so the threshold check includes this tap.
                    maybeShowRatingPrompt(timesTapped2, activity);
                }

            }


            // save the favorite state
            if (favorite.getDataObject() instanceof Event) {
                // Only events record this; isFavorite is false for every status other than
                // FAVORITED.
                EventFavorites.updateFeedbackOnRemoval(favorite.getDataObject().getSerial(), isFavorite);
            }

            // do sync
            syncPendingFavorites();
        }


    }

    @Override
    protected boolean isCalendarSyncEnabled() {
        // This configuration flag switches conflict checking, and with it the conflict-dialog path
        // in restoreEventFavorites.
        return CONFIG.conflictFavoriteCheckEnable();
    }
}
