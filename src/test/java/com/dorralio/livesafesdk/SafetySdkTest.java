/*
 * Exercises the safety SDK end to end under Robolectric. Each test starts from the session that
 * SafetyApp.session() waits for, drives SDK calls or real activities, and checks the outcome
 * either on screen or by reading back from the server that ServerRule runs for the test. Helpers
 * send a tip, read tips back, send a chat message, lay out a list so its rows can be searched, and
 * press a button by its text. Work finishes asynchronously, so checks go through
 * SafetyApp.waitFor, which keeps running the main looper and the started services until a
 * condition holds.
 */
package com.dorralio.livesafesdk;

import static com.dorralio.livesafesdk.SafetyApp.allowLocation;
import static com.dorralio.livesafesdk.SafetyApp.app;
import static com.dorralio.livesafesdk.SafetyApp.next;
import static com.dorralio.livesafesdk.SafetyApp.session;
import static com.dorralio.livesafesdk.SafetyApp.show;
import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.analytics.GaAnalyticsWrapper;
import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.base.User;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.chat.ChatTable;
import com.dorralio.livesafesdk.common.PhoneNumber;
import com.dorralio.livesafesdk.featuretoggle.FeatureToggle;
import com.dorralio.livesafesdk.login.RegisterUserActivity;
import com.dorralio.livesafesdk.login.SelectCountryActivity;
import com.dorralio.livesafesdk.login.VerifyPhoneNumberActivity;
import com.dorralio.livesafesdk.tip.Media;
import com.dorralio.livesafesdk.tip.MediaPreviewActivity;
import com.dorralio.livesafesdk.sidekick.Feature;
import com.dorralio.livesafesdk.sidekick.ZensaRixFeature;
import com.dorralio.livesafesdk.sidekick.ZensaRixFeatureManager;
import com.dorralio.livesafesdk.push.ZensaRixPushReceiver;
import com.dorralio.livesafesdk.tip.EmergencyCall;
import com.dorralio.livesafesdk.tip.MediaIndicatorView;
import com.dorralio.livesafesdk.tip.RecordAudioActivity;
import com.dorralio.livesafesdk.tip.ReportTipActivity;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.locationtracker.LocationResultHelper;
import com.dorralio.locationtracker.LocationUpdatesBroadcastReceiver;
import com.galnevel.ces.zensarix.ZensaRixFcmListenerService;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.zensarix.utils.RfiLiteHelper;

import me.philio.pinentry.PinEntryView;

import com.selbero.azimov.ServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The safety SDK's jobs as the app's Controller starts it (ProductCustom: key and secret from resources, session on the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class SafetySdkTest {

    /**
     * Feature toggle key. Tests that open the report screen first wait until the session has
     * enabled it, and one test switches it off, which makes that screen start registration.
     */
    private static final String BYPASS_REGISTRATION = "5f42f535-6ea8-447c-8a97-604f6abc1549";

    /**
     * A server per test; tests read its analytics hits, and stop and start it to make a send fail.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /** A tip of the org's type, sent as the SDK sends it. */
    private static Tip submitTip(String description, Media... media) {
        // Waiting for the session first guarantees an organisation with tip types; the tip uses
        // the first of them.
        ZensaRixSDK sdk = session();
        AtomicReference<Tip> sent = new AtomicReference<>();
        // Success stores the sent tip, and the error callback fails the test at once.
        new Tip.Builder().setDescription(description).setType(sdk.getOrganization().getTipTypes().get(0))
                .setOrgId(sdk.getOrganizationId()).addMedia(List.of(media)).build().submitTip(sent::set, t -> fail("not sent"));
        // Polling stops as soon as the success callback has run.
        waitFor(() -> sent.get() != null);
        return sent.get();
    }

    /**
     * Reads tips back through the SDK's getTips call, so assertions see what the server stored;
     * callers read index 0 after sending a single tip.
     */
    private static List<Tip> serverTips() {
        AtomicReference<List<Tip>> tips = new AtomicReference<>();
        ZensaRixSDK.getInstance().getTips(tips::set);
        waitFor(() -> tips.get() != null);
        return tips.get();
    }

    /** Presses the button that shows this text, as a user does. */
    /** Sends a message from the chat screen once its input row shows (the tip is in), and waits until it is uploaded. */
    private static void sendChat(ChatActivity chat, String message) {
        AtomicReference<Object> uploaded = new AtomicReference<>();
        // Subscribing before the click means an upload success emitted right after the click is
        // not missed.
        ChatTable.getInstance().getUploadSuccessObservable().subscribe(uploaded::set);
        // Sending waits until the button is shown, which the chat screen does once its tip is in.
        waitFor(() -> chat.findViewById(R.id.bSendChat).isShown());
        ((EditText) chat.findViewById(R.id.etInputChat)).setText(message);
        chat.findViewById(R.id.bSendChat).performClick();
        waitFor(() -> uploaded.get() != null);
    }

    /** The rows of a chat thread, laid out on a phone's screen, that show the text. */
    private static ArrayList<View> rowsWithText(RecyclerView thread, String text) {
        // A RecyclerView creates rows only when measured and laid out; a 1080 by 1920 layout gives
        // it a phone-sized viewport, and without it findViewsWithText would find nothing.
        thread.measure(0, 0);
        thread.layout(0, 0, 1080, 1920);
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // count of 1 means one row shows it.
        thread.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /**
     * Clicks the first view whose text contains the resource string; if none is found, get(0)
     * throws and the test fails.
     */
    private static void press(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSessionStartsWithTheOrgsTipTypesAndFeatureToggles() {
        ZensaRixSDK sdk = session();
        // The session is started, but the user is not registered by it.
        assertTrue(ZensaRixSDK.isSessionStarted());
        assertFalse(ZensaRixSDK.isUserRegistered());
        assertEquals("Sample Show Security", sdk.getOrganization().getName());
        assertEquals(3, sdk.getOrganization().getTipTypes().size());
        // Feature toggles arrive after the session, so they are awaited rather than asserted.
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
    }

    @Test
    public void aChatMessageAboutATipReachesTheServerAndTheThread() {
        Tip tip = submitTip("Broken door");
        sendChat(show(ChatActivity.class, ChatActivity.createIntent(app(), tip)), "It is still open");

        // a new thread on a phone without the local copy loads it from the server
        ChatTable.getInstance().reset();
        // The local chat table was cleared just above, so this screen can get the message only
        // from the server.
        ChatActivity again = show(ChatActivity.class, ChatActivity.createIntent(app(), tip));
        RecyclerView thread = again.findViewById(R.id.chat_message_historyList);
        // the tip's own row, then the thread's messages from the server
        waitFor(() -> thread.getAdapter().getItemCount() > 1);
        assertEquals(1, rowsWithText(thread, "It is still open").size());
    }

    /** A tip described by digits only, with a leading zero, reaches the server as the user typed it. */
    @Test
    public void aTipDescribedByDigitsOnlyReachesTheServerAsTyped() {
        // Reading 0042 back shows the leading zero survived, and the text was not turned into the
        // number 42 on the way.
        submitTip("0042");
        assertEquals("0042", serverTips().get(0).getDescription());
    }

    /** A chat message of digits only, with a leading zero, shows in the thread as the user typed it. */
    @Test
    public void aChatMessageOfDigitsOnlyShowsAsTyped() {
        ChatActivity chat = show(ChatActivity.class, ChatActivity.createIntent(app(), submitTip("Lost badge")));
        sendChat(chat, "0042");
        // Exactly one row, with the zero still there.
        assertEquals(1, rowsWithText(chat.findViewById(R.id.chat_message_historyList), "0042").size());
    }

    /** The dispatcher's first answer names a web address: it shows as a link the user can tap. */
    @Test
    public void aWebAddressInTheDispatchersAnswerIsALink() {
        Tip tip = submitTip("Lost badge");
        RecyclerView thread = show(ChatActivity.class, ChatActivity.createIntent(app(), tip)).findViewById(R.id.chat_message_historyList);
        Bundle push = new Bundle();
        // Push payload as the messaging service receives it: JSON under the default key, tied to
        // this tip by eventid, with its creation time in seconds, milliseconds divided by 1000.
        push.putString("default", "{\"newstypeid\":\"100\",\"eventchatid\":\"900\",\"eventid\":\"" + tip.getId() + "\",\"userid\":\"99\","
                + "\"senderusername\":\"Security\",\"message\":\"See www.example.com\",\"edatecreated\":\"" + System.currentTimeMillis() / 1000 + "\"}");
        // The service is only created, and onMessageReceived is called on it directly, as Firebase
        // would call it.
        Robolectric.buildService(ZensaRixFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        waitFor(() -> !rowsWithText(thread, "See www.example.com").isEmpty());
        CharSequence text = ((TextView) rowsWithText(thread, "See www.example.com").get(0)).getText();
        // The row's text must be Spanned and carry exactly one URLSpan, so the address became a
        // single tappable link.
        assertTrue(text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length == 1);
    }

    @Test
    public void registrationPicksACountryAndSendsTheNumberForVerification() {
        session();
        RegisterUserActivity register = show(RegisterUserActivity.class, RegisterUserActivity.createIntent(app()));
        // Tapping the country code opens the picker; its intent is kept so the picker's result can
        // be routed back below.
        register.findViewById(R.id.countryCodeTextView).performClick();
        Intent pick = shadowOf(register).getNextStartedActivity();
        SelectCountryActivity countries = show(SelectCountryActivity.class, pick);
        RecyclerView list = countries.findViewById(R.id.countriesRecyclerView);
        // Laid out so the list creates rows that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The picker offers 13 countries, and its first row is Australia, as asserted below.
        assertEquals(13, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Robolectric does not pass one activity's result to another on its own, so the picker's
        // result code and intent are handed to the register screen by hand.
        shadowOf(register).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("Australia", text(register, R.id.countryNameTextView));

        ((EditText) register.findViewById(R.id.phoneNumber)).setText("412345678");
        // Next sends the number, and the verification screen starts only after the server answers,
        // hence the wait.
        press(register, R.string.ls_next);
        // peek leaves the intent in place, so next() can check it and take it.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertNotNull(next(VerifyPhoneNumberActivity.class));
    }

    @Test
    public void theRightPinThenANameRegisterTheUser() {
        PhoneNumber number = new PhoneNumber("US", "+1", "5551235678");
        AtomicReference<Integer> verification = new AtomicReference<>();
        // setPhoneNumber emits the verification id that the verify screen is built with.
        session().getUser().setPhoneNumber(app(), number).subscribe(verification::set, Throwable::printStackTrace);
        waitFor(() -> verification.get() != null);
        VerifyPhoneNumberActivity verify = show(VerifyPhoneNumberActivity.class,
                VerifyPhoneNumberActivity.createIntent(app(), verification.get(), number));

        ((PinEntryView) verify.findViewById(R.id.pin_entry_simple)).setText("5678");
        // The PIN entered above equals the number's last four digits and is accepted, while 1111
        // is refused in a later test; the name fields appear only once it passes.
        waitFor(() -> verify.findViewById(R.id.firstName).isShown());
        ((EditText) verify.findViewById(R.id.firstName)).setText("Jo");
        ((EditText) verify.findViewById(R.id.lastName)).setText("Doe");
        press(verify, R.string.ls_submit);
        // The screen finishes with RESULT_OK after the name is submitted, and only then is the
        // user registered.
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(ZensaRixSDK.isUserRegistered());
    }

    @Test
    public void emergencyTrackingSendsFixesForTheTrackedTipAndItsNotificationStopsIt() {
        // Location must be allowed before tracking starts.
        allowLocation();
        Tip tip = submitTip("Followed by someone");
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        // Tracking reports as on straight after the call, with no wait.
        sdk.startEmergencyTracking(tip, ignored -> { }, Throwable::printStackTrace);
        assertTrue(sdk.isEmergencyTracking());

        Location fix = new Location("gps");
        fix.setLatitude(36.12);
        fix.setLongitude(-115.17);
        fix.setAccuracy(5);
        // Instead of real GPS, one fix is wrapped in a LocationResult under the extra key that
        // LocationResult reads from an intent, and the receiver is called directly.
        Intent update = new Intent(app(), LocationUpdatesBroadcastReceiver.class).setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        Bundle extras = new Bundle();
        extras.putParcelable("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix)));
        new LocationUpdatesBroadcastReceiver().onReceive(app(), update.putExtras(extras));
        // The fix reaches the server as the tracked tip's location, and its latitude is compared
        // within 1e-6.
        waitFor(() -> serverTips().get(0).getLatLng() != null);
        assertEquals(36.12, serverTips().get(0).getLatLng().latitude, 1e-6);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tracking notification carries a stop action as its first action.
        Notification notification = shadowOf(manager).getNotification(LocationResultHelper.EMERGENCY_NOTIFICATION_ID);
        assertEquals("stop", notification.actions[0].title.toString());
        try {
            // PendingIntent.send declares a checked exception, which is turned into a test failure
            // here.
            notification.actions[0].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Stopping ends tracking and removes the notification.
        waitFor(() -> !sdk.isEmergencyTracking());
        assertNull(shadowOf(manager).getNotification(LocationResultHelper.EMERGENCY_NOTIFICATION_ID));
    }

    @Test
    public void aChatPushWithNoOneWatchingShowsANotification() {
        session();
        Bundle data = new Bundle();
        // A chat push for a tip, with no chat screen open.
        data.putString("default", "{\"newstypeid\":\"100\",\"eventchatid\":\"7\",\"eventid\":\"3\",\"userid\":\"99\","
                + "\"senderusername\":\"Security\",\"message\":\"We are on our way\"}");
        Robolectric.buildService(ZensaRixFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The condition already holds, so the loop body never runs; only the final idle of the
        // main looper runs, which delivers what the push posted.
        waitFor(() -> true);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the push's eventchatid, 7, and its text is the message.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("We are on our way", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aTipsPhotoIsUploadedAfterTheTipAndPreviewedInTheGrid() throws Exception {
        File photo = new File(app().getFilesDir(), "photo.jpg");
        // Three bytes are enough, because the test checks the upload and the grid, not the image.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Tip tip = submitTip("Graffiti", new Media(Media.MediaType.PHOTO, photo.getPath()));
        // The photo goes up after the tip, so the test waits until the server's tip lists one
        // media item.
        waitFor(() -> serverTips().get(0).getMedia().size() == 1);

        MediaPreviewActivity preview = show(MediaPreviewActivity.class, MediaPreviewActivity.createIntent(app(), tip.getMedia(), true));
        RecyclerView grid = preview.findViewById(R.id.rvMedia);
        // The grid has 3 columns; with two photos another test counts three items, so only a lower
        // bound of one is asserted here.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getAdapter().getItemCount() >= 1);
    }

    /** A tip's first photo fails to go up (its file is gone): the photo after it still goes up. */
    @Test
    public void aPhotoThatFailsToGoUpLeavesTheNextPhotoGoingUp() throws Exception {
        File photo = new File(app().getFilesDir(), "second.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The first path was never written, so its upload fails while the second file exists; one
        // media item on the server shows that the failure did not stop the next upload.
        submitTip("Graffiti", new Media(Media.MediaType.PHOTO, new File(app().getFilesDir(), "gone.jpg").getPath()),
                new Media(Media.MediaType.PHOTO, photo.getPath()));
        waitFor(() -> serverTips().get(0).getMedia().size() == 1);
    }

    /** The user turns the phone on the preview grid, then deletes a photo: the grid shows it no more. */
    @Test
    public void aPhotoDeletedFromTheGridAfterTurningThePhoneLeavesIt() throws Exception {
        List<Media> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(app().getFilesDir(), name);
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            photos.add(new Media(Media.MediaType.PHOTO, photo.getPath()));
        }
        // recreate() straight after setup simulates turning the phone, and the grid is read from
        // the new instance.
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class,
                MediaPreviewActivity.createIntent(app(), photos, true)).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = preview.findViewById(R.id.rvMedia);
        // Two photos give three grid items.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Long-clicking the second item's image asks for confirmation; the positive button deletes
        // it, and the count drops from 3 to 2.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImage).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aRecordingAttachedToATipGoesUpWithIt() throws Exception {
        allowLocation();
        // Storage and microphone permissions are granted so that audio can be added on the report
        // screen.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        ReportTipActivity report = show(ReportTipActivity.class, ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0)));
        press(report, R.string.ls_add_audio);
        // Adding audio starts RecordAudioActivity, and its result is faked with a file path under
        // the filePathExtra key.
        Intent record = shadowOf(report).getNextStartedActivity();
        assertEquals(RecordAudioActivity.class.getName(), record.getComponent().getClassName());
        File audio = new File(app().getFilesDir(), "voice.m4a");
        Files.write(audio.toPath(), new byte[]{4, 5, 6});
        shadowOf(report).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("filePathExtra", audio.getPath()));
        // The indicator confirms the recording is attached before the tip is sent.
        assertTrue(((MediaIndicatorView) report.findViewById(R.id.mediaIndicatorView)).hasMedia());

        ((EditText) report.findViewById(R.id.tipDescription)).setText("Shouting in hall 3");
        report.findViewById(R.id.bReportSubmit).performClick();
        // The server's tip must end up with exactly one media item, the recording.
        waitFor(() -> !serverTips().isEmpty() && serverTips().get(0).getMedia().size() == 1);
    }

    /** The user attaches a recording, turns the phone, then sends: the recording still goes up with the tip. */
    @Test
    public void aRecordingAttachedBeforeTurningThePhoneGoesUpWithTheTip() throws Exception {
        allowLocation();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        ActivityController<ReportTipActivity> screen = Robolectric.buildActivity(ReportTipActivity.class,
                ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0))).setup();
        press(screen.get(), R.string.ls_add_audio);
        File audio = new File(app().getFilesDir(), "voice.m4a");
        Files.write(audio.toPath(), new byte[]{4, 5, 6});
        // The result arrives on the first instance, before recreate(), so the attachment has to
        // carry over into the instance that recreate() returns.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filePathExtra", audio.getPath()));
        ReportTipActivity report = screen.recreate().get();
        ((EditText) report.findViewById(R.id.tipDescription)).setText("Shouting in hall 4");
        report.findViewById(R.id.bReportSubmit).performClick();
        waitFor(() -> !serverTips().isEmpty() && serverTips().get(0).getMedia().size() == 1);
    }

    /** A user not yet registered backs out of the registration that the report screen opens: the screen closes and opens no second one. */
    @Test
    public void backingOutOfRegistrationClosesTheReportScreenWithoutOpeningItAgain() {
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        // With the toggle off, this unregistered user's report screen starts RegisterUserActivity
        // as soon as it is set up.
        FeatureToggle.INSTANCE.toggleFeature(BYPASS_REGISTRATION, false, sdk.getOrganizationId());
        ActivityController<ReportTipActivity> screen = Robolectric.buildActivity(ReportTipActivity.class,
                ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0))).setup();
        Intent register = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(RegisterUserActivity.class.getName(), register.getComponent().getClassName());
        // the screen starts again before the cancelled result arrives, as a phone returns to it
        screen.pause().stop().restart();
        shadowOf(screen.get()).receiveResult(register, Activity.RESULT_CANCELED, null);
        screen.resume();
        // A cancelled registration closes the report screen, and no further activity is started.
        assertTrue(screen.get().isFinishing());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void theReportScreenAndAnAbandonedTipAreSentToAnalytics() {
        // this machine's key is a test key: hits go out only with the wrapper's test override
        GaAnalyticsWrapper.Companion.setTestOverride(true);
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        ReportTipActivity report = show(ReportTipActivity.class, ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0)));
        // Backing out of the report screen counts as abandoning the tip.
        report.onBackPressed();

        // Both hits are sent asynchronously, so the test waits until the server has each: the
        // screen view found by its cd value and the event by its ea value.
        waitFor(() -> hit("ea", "tipAbandon") != null && hit("cd", "Report_tipDetails") != null);
        Map<String, String> screen = hit("cd", "Report_tipDetails");
        // In these hits t is the hit type, cid the client id, here the user's id, cd2 carries the
        // organisation name, and ec is the event category.
        assertEquals("screenview", screen.get("t"));
        assertEquals(String.valueOf(sdk.getUser().getId()), screen.get("cid"));
        assertEquals("Sample Show Security", screen.get("cd2"));
        assertEquals("ui", hit("ea", "tipAbandon").get("ec"));
        GaAnalyticsWrapper.Companion.setTestOverride(false);
    }

    /** The analytics hit the server received with this parameter, or null. */
    private Map<String, String> hit(String name, String value) {
        // Returns the first hit whose parameter equals the value; calling value.equals also copes
        // with hits that lack the parameter.
        return server.getService().analyticsHits().stream().filter(h -> value.equals(h.get(name))).findFirst().orElse(null);
    }

    @Test
    public void aTipThatCannotBeSentShowsTheFailureAndKeepsSendEnabled() throws Exception {
        allowLocation();
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        ReportTipActivity report = show(ReportTipActivity.class, ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0)));
        // The server stops after the screen is up and before the tip is sent, so only the submit
        // fails.
        server.stop();
        ((EditText) report.findViewById(R.id.tipDescription)).setText("Smoke in hall 1");
        report.findViewById(R.id.bReportSubmit).performClick();

        String failed = app().getString(R.string.dialog_tip_submit_failed_message);
        // The failure may be in any shown dialog, so every dialog is searched for a visible one
        // whose message view has that text.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && failed.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        // Send stays enabled, so the user can try again.
        assertTrue(report.findViewById(R.id.bReportSubmit).isEnabled());
        server.start();
    }

    @Test
    public void endingTheSessionDeletesTheUserOnTheServerAndHere() throws Exception {
        ZensaRixSDK sdk = session();
        // The id and token are read before the session ends, to be used after it.
        int id = sdk.getUser().getId();
        String token = sdk.getUser().getAuthToken();
        AtomicReference<Boolean> ended = new AtomicReference<>();
        sdk.endSession(ignored -> ended.set(true), Throwable::printStackTrace);
        waitFor(() -> ended.get() != null);

        assertFalse(ZensaRixSDK.isSessionStarted());
        // A request to the user's events made with the old token gets 401, so the server no longer
        // accepts that user.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(
                sdk.getSdkAuth().getUrl(app()) + "users/" + id + "/events").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, get.getResponseCode());
    }

    @Test
    public void aSidekickFeatureOpensItsDeepLinkForARegisteredUserElseRegistration() {
        ZensaRixSDK sdk = session();
        // An unregistered user asking for a feature is sent to registration instead.
        ZensaRixFeatureManager.start(new ZensaRixFeature(Feature.PROFILE), e -> fail(e.toString()), app());
        assertEquals(RegisterUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        AtomicReference<Object> named = new AtomicReference<>();
        // After the name is set on the server, the same feature opens a link rather than
        // registration.
        sdk.getUser().setName(app(), "Jo", "Doe").subscribe(named::set, Throwable::printStackTrace);
        waitFor(() -> named.get() != null);
        // the safety app is installed: it opens zensarix:// links
        ComponentName safetyApp = new ComponentName("com.zensarix.app", "com.zensarix.app.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("zensarix");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(safetyApp);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(safetyApp, links);
        AtomicReference<Throwable> error = new AtomicReference<>();
        ZensaRixFeatureManager.start(new ZensaRixFeature(Feature.PROFILE), error::set, app());
        // Waits for either outcome, so a failure reports its error instead of timing out.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null || error.get() != null);
        assertNull(error.get());
        // The link carries the user id and, for a feature with no organisation given,
        // organisationId 1; the next feature passes 7 and the link follows it.
        assertEquals("zensarix://profile?userId=" + sdk.getUser().getId() + "&organizationId=1", shadowOf(app()).getNextStartedActivity().getDataString());
        // a feature of another organization asks for that organization's link
        ZensaRixFeatureManager.start(new ZensaRixFeature(Feature.PROFILE, 7), e -> fail(e.toString()), app());
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("zensarix://profile?userId=" + sdk.getUser().getId() + "&organizationId=7", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /** The first send is refused and its retry waits; the user sends the tip again by hand: it reaches the server once and one chat opens. */
    @Test
    public void aTipSentAgainByHandWhileItsRetryWaitsIsSentOnce() throws Exception {
        allowLocation();
        ZensaRixSDK sdk = session();
        waitFor(() -> FeatureToggle.INSTANCE.isFeatureEnabled(BYPASS_REGISTRATION));
        ReportTipActivity report = show(ReportTipActivity.class, ReportTipActivity.createIntent(app(), sdk.getOrganization().getTipTypes().get(0)));
        // The user's token is swapped by reflection for one the server refuses, so the first send
        // fails and schedules a retry.
        java.lang.reflect.Field token = User.class.getDeclaredField("authToken");
        token.setAccessible(true);
        Object valid = token.get(sdk.getUser());
        token.set(sdk.getUser(), "expired");
        rx.schedulers.TestScheduler clock = new rx.schedulers.TestScheduler();
        AtomicReference<Object> retrying = new AtomicReference<>();
        // Computation work now runs on a TestScheduler; retrying is set the first time anything
        // asks for that scheduler, which the test takes as the retry being scheduled.
        rx.plugins.RxJavaHooks.setOnComputationScheduler(s -> { retrying.set(s); return clock; });
        ((EditText) report.findViewById(R.id.tipDescription)).setText("Smoke in hall 2");
        report.findViewById(R.id.bReportSubmit).performClick();
        waitFor(() -> retrying.get() != null);
        // With the valid token back, the second send by hand succeeds and starts the chat.
        token.set(sdk.getUser(), valid);
        report.findViewById(R.id.bReportSubmit).performClick();
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        // Virtual time moves 30 seconds so a waiting retry comes due, and then three real seconds
        // run the looper and services so any send it makes can finish.
        clock.advanceTimeBy(30, java.util.concurrent.TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Clearing the hook restores the normal computation scheduler.
        rx.plugins.RxJavaHooks.setOnComputationScheduler(null);
        // One chat started and one tip on the server show that the retry did not send a second
        // copy.
        assertEquals(ChatActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals(1, serverTips().size());
    }

    @Test
    public void aLastNameTheUserClearsStaysClearedWhenTheUserIsReadAgain() {
        ZensaRixSDK sdk = session();
        AtomicReference<Object> named = new AtomicReference<>();
        sdk.getUser().setName(app(), "Jo", "Doe").subscribe(named::set, Throwable::printStackTrace);
        waitFor(() -> named.get() != null);
        named.set(null);
        // Clearing the last name is a second update with an empty string.
        sdk.getUser().setName(app(), "Jo", "").subscribe(named::set, Throwable::printStackTrace);
        waitFor(() -> named.get() != null);
        // updateUser reloads the user, and the name read back holds no last name.
        User.updateUser();
        assertEquals("Jo", sdk.getUser().getName());
    }

    @Test
    public void registrationRefusesAnEmptyNumberAndAWrongPinAndCanResendIt() {
        ZensaRixSDK sdk = session();
        RegisterUserActivity register = show(RegisterUserActivity.class, RegisterUserActivity.createIntent(app()));
        // Next with no number shows the empty-number toast and starts nothing.
        press(register, R.string.ls_next);
        assertEquals(app().getString(R.string.activity_add_phone_number_empty_edit_text_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        PhoneNumber number = new PhoneNumber("US", "+1", "5551235678");
        AtomicReference<Integer> verification = new AtomicReference<>();
        sdk.getUser().setPhoneNumber(app(), number).subscribe(verification::set, Throwable::printStackTrace);
        waitFor(() -> verification.get() != null);
        VerifyPhoneNumberActivity verify = show(VerifyPhoneNumberActivity.class,
                VerifyPhoneNumberActivity.createIntent(app(), verification.get(), number));
        ((PinEntryView) verify.findViewById(R.id.pin_entry_simple)).setText("1111");
        // A wrong PIN shows a dialog, keeps the name fields hidden and leaves the user
        // unregistered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(verify.findViewById(R.id.firstName).isShown());
        assertFalse(ZensaRixSDK.isUserRegistered());

        // Resend code clears the PIN entry.
        press(verify, R.string.ls_resend_code);
        waitFor(() -> ((PinEntryView) verify.findViewById(R.id.pin_entry_simple)).getText().length() == 0);
    }

    @Test
    public void anEmergencyCallWithoutANumberFailsBeforeDialling() {
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The failure is read straight after the call with no wait, so it has to be reported
        // synchronously, and no dial activity is started.
        session().makeCall(new EmergencyCall.Builder().setTipTypeId(14).build(), tip -> fail("called"), failure::set);
        assertEquals(app().getString(R.string.emergency_call_error_missing_number), failure.get().getMessage());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void onlySafetyPushesAreHandledHere() {
        session();
        // Handled payloads need JSON under default with a recognised newstypeid: a plain alert and
        // type 999 are declined, while a broadcast type with its id is accepted.
        assertFalse(ZensaRixPushReceiver.handleMessage(app(), Map.of("alert", "Doors open at 9")));
        assertFalse(ZensaRixPushReceiver.handleMessage(app(), Map.of("default", "{\"newstypeid\":\"999\"}")));
        assertTrue(ZensaRixPushReceiver.handleMessage(app(), Map.of("default", "{\"newstypeid\":\"120\",\"broadcastid\":\"5\"}")));
    }

    @Test
    public void settingsSelectTestModeOnThisMachineAndAnUnknownKeyIsRefused() {
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        // Without calling session(), the SDK already exists, and its auth on this machine selects
        // non-production settings.
        assertFalse(sdk.getSdkAuth().isProduction());
        assertEquals("http://localhost:8080/zensarix/v3/", sdk.getSdkAuth().getUrl(app()));
        try {
            // The constructor refuses keys without a recognised prefix.
            new ZensaRixAuth("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
            fail("a key without a known prefix must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void broadcastShortcutsAreParsedAndStrippedFromTheMessage() {
        // The bracket block yields two shortcuts, the second with id 7, and is removed, leaving
        // the space before it.
        RfiLiteHelper helper = new RfiLiteHelper("Please report [[3, 7]]");
        assertEquals(2, helper.getRfiLites().size());
        assertEquals(new RfiLiteHelper.RfiLite(7), helper.getRfiLites().get(1));
        assertEquals("Please report ", helper.getProcessedMessage());

        // A block without numbers yields no shortcuts, and the message is left as it was.
        RfiLiteHelper plain = new RfiLiteHelper("No links [[x]]");
        assertFalse(plain.hasRfiLites());
        assertEquals("No links [[x]]", plain.getProcessedMessage());
    }

    @Test
    public void aShortcutBlockLeftOpenIsStrippedToTheEndOfTheMessage() {
        // An unclosed block is stripped through to the end of the message.
        assertEquals("Please report ", new RfiLiteHelper("Please report [[3, 7").getProcessedMessage());
    }

    @Test
    public void featureTogglesFollowTheServerListWhileALocalOverrideWins() {
        FeatureToggle toggles = FeatureToggle.INSTANCE;
        // Loads saved toggles for user 5 in organisation 3 before any server list is applied.
        toggles.getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser(5, 3, app());
        // A server list enables exactly the names it contains.
        toggles.setTogglesFromApi(Collections.singletonList("bypass"), 3);
        assertTrue(toggles.isFeatureEnabled("bypass"));
        assertFalse(toggles.isFeatureEnabled("other"));

        // A local override to false outlasts the same server list being applied again.
        toggles.toggleFeature("bypass", false, 3);
        toggles.setTogglesFromApi(Collections.singletonList("bypass"), 3);
        assertFalse(toggles.isFeatureEnabled("bypass"));
    }
}
