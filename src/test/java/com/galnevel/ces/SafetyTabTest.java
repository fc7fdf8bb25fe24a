/*
 * Drives the app's safety tab end to end against a local test server. Each test starts the app,
 * opens the tab from the drawer, lays its list out at a fixed size and taps rows by their shown
 * text. The helpers chain in order: openTab starts the app and a session, history opens the
 * previous-tips screen and waits for the server's count, and broadcast opens one of those rows.
 * Results are checked both in the views and by reading the server's tips back through the SDK,
 * with waitFor polling until the asynchronous work has landed.
 */
package com.galnevel.ces;

import static com.dorralio.livesafesdk.SafetyApp.allowLocation;
import static com.dorralio.livesafesdk.SafetyApp.next;
import static com.dorralio.livesafesdk.SafetyApp.session;
import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.SafetyApp;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.broadcast.BroadcastCheckInActivity;
import com.dorralio.livesafesdk.broadcast.BroadcastDetailsActivity;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.tip.MediaPreviewActivity;
import com.dorralio.livesafesdk.tip.ReportTipActivity;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipHistoryActivity;
import com.dorralio.livesafesdk.tip.TipType;
import com.galnevel.ces.zensarix.ZensaRixFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The safety tab as the app opens it (its path "/zensarix" on the main screen) and what its rows start. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTabTest {

    /**
     * The rule runs the test server for each test, and its service pushes safety broadcasts before
     * the history is opened.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /** Starts the app, opens the safety tab and lays its whole list out. */
    private static RecyclerView openTab() throws Exception {
        // The app is started first and the session made after it, and tests that need their own
        // state in between call the overload with their own runner.
        AppRunner app = AppRunner.start();
        session();
        return openTab(app);
    }

    /** Opens the tab from the drawer's Safety row, as shipped (the event database's navigation). */
    private static RecyclerView openTab(AppRunner app) throws Exception {
        // The drawer must be open so its menu list exists to be laid out and clicked.
        app.openDrawer();
        // the whole menu laid out, as scrolling it shows each row
        layOut(app.top().findViewById(com.selbero.azimov.R.id.rv_menu_items));
        // The tab's list is looked up in whatever the click on the Safety row returns.
        RecyclerView list = app.click("Safety").findViewById(R.id.tip_list_view);
        // A RecyclerView only creates child views for the space it has, so the list is laid out
        // before any row is tapped or read.
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        // Exact specs of 1080 by 10000 pixels give a tall viewport, so every row of these short
        // lists is bound as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure, because until layout runs the list adds no item views and
        // getChildCount stays zero.
        list.layout(0, 0, 1080, 10000);
    }

    /**
     * Collects, depth first in view-tree order, the text of every shown TextView under view,
     * appends it to out and returns out, so each caller starts with a new list. isShown checks the
     * whole ancestor chain, so views under a hidden parent are skipped too.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Clicks the first bound child row whose shown texts include text as a whole string, not a
     * substring. When no row matches, the error lists every shown text of the list.
     */
    private static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, new ArrayList<>()));
    }

    /** Opens the previous tips from the tab and waits for the server's list of so many. */
    private static RecyclerView history(RecyclerView tab, int count) {
        // tap only sees bound rows, so this relies on openTab having laid the tab out.
        tap(tab, "View previously submitted tips");
        // next is expected to return the activity that the tap started.
        RecyclerView tips = next(TipHistoryActivity.class).findViewById(com.dorralio.livesafesdk.R.id.rvTips);
        // The count must match exactly, so a list with more rows than expected keeps the wait
        // going.
        waitFor(() -> tips.getAdapter().getItemCount() == count);
        layOut(tips);
        return tips;
    }

    /** Taps a broadcast row of the previous tips: its page, once loaded. */
    private static BroadcastDetailsActivity broadcast(RecyclerView tips, int row) {
        // row indexes the bound children, so history must have laid the list out first.
        tips.getChildAt(row).performClick();
        BroadcastDetailsActivity details = next(BroadcastDetailsActivity.class);
        // The page counts as loaded once its details text is non-empty or it has started another
        // activity, as a check-in broadcast does.
        waitFor(() -> !text(details, com.dorralio.livesafesdk.R.id.detailsTextView).isEmpty() || shadowOf(details).peekNextStartedActivity() != null);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the SDK for the user's tips asynchronously and blocks in waitFor until the callback has
     * set the list. The AtomicReference carries the result across from the callback. Callers take
     * index 0 as the tip just sent.
     */
    private static List<Tip> serverTips() {
        AtomicReference<List<Tip>> tips = new AtomicReference<>();
        ZensaRixSDK.getInstance().getTips(tips::set);
        waitFor(() -> tips.get() != null);
        return tips.get();
    }

    @Test
    public void theTabListsPreviousTipsTheOrgsTipTypesAndTheEmergencyFeatures() throws Exception {
        // rows holds the shown texts of all rows in tree order: the section headers, the history
        // link, then the tip types in the organisation's order.
        List<String> rows = texts(openTab(), new ArrayList<>());
        // Only the first six texts are compared in order, and the emergency rows are only checked
        // for presence after them.
        assertEquals(rows.toString(), List.of("EXISTING SUBMISSIONS", "View previously submitted tips", "TIP TYPES",
                "Suspicious activity", "Medical help", "Lost item"), rows.subList(0, 6));
        assertTrue(rows.toString(), rows.containsAll(List.of("Make an Emergency Call", "Send an Emergency Message")));
        // With no emergency tracking running, the stop row is not shown.
        assertFalse(rows.contains("Stop Emergency Tracking"));
    }

    @Test
    public void aTipTypeRowReportsATipWithAPhotoThatReachesTheServerAndItsChatShowsTheDispatchersAnswerAndOpensThePhoto() throws Exception {
        // Location is allowed before the tab opens, as in each test here that submits a tip.
        allowLocation();
        tap(openTab(), "Suspicious activity");
        ReportTipActivity report = next(ReportTipActivity.class);
        assertEquals("Suspicious activity", ((TextView) report.findViewById(com.dorralio.livesafesdk.R.id.tipTypeTitle)).getText().toString());
        ((EditText) report.findViewById(com.dorralio.livesafesdk.R.id.tipDescription)).setText("Bag left at hall 2");
        // a photo from the gallery (access to photos granted)
        shadowOf(SafetyApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The add-photo control is found by its string resource, and the dialog it opens is then
        // confirmed with its positive button.
        AppRunner.find(report.getWindow().getDecorView(), report.getString(com.dorralio.livesafesdk.R.string.ls_add_photo)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the report screen has started the picker, whose intent is then answered with
        // a result pointing at the file.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        File photo = new File(SafetyApp.app().getFilesDir(), "bag.png"); // a 1 x 1 PNG
        // The bytes are written before the result is delivered, so the screen reads an existing
        // file at that Uri.
        Files.write(photo.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // getNextStartedActivity also takes the picker intent off the queue, so the later peek
        // sees the chat intent that the submit starts.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        report.findViewById(com.dorralio.livesafesdk.R.id.bReportSubmit).performClick();

        // After the submit, the next activity started is expected to be the chat.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(report).peekNextStartedActivity().getComponent().getClassName());
        // The tip can be on the server before its photo is, so this re-fetches until the first tip
        // has exactly one media item.
        waitFor(() -> serverTips().get(0).getMedia().size() == 1);
        Tip sent = serverTips().get(0);
        assertEquals("Bag left at hall 2", sent.getDescription());
        // The Suspicious activity row is expected to file its tip with type value 1.
        assertEquals(1, sent.getType().getValue());
        // the chat's tip details show the photo, which opens in the media preview
        RecyclerView thread = next(ChatActivity.class).findViewById(com.dorralio.livesafesdk.R.id.chat_message_historyList);
        // The thread is laid out again on each poll, so newly arrived messages are bound before
        // the media indicator is looked up and checked for a click listener.
        waitFor(() -> {
            layOut(thread);
            View media = thread.findViewById(com.dorralio.livesafesdk.R.id.mediaIndicatorView);
            return media != null && media.hasOnClickListeners();
        });
        // the dispatcher's answer (a push while the chat is open) stands on a bubble that keeps its white text readable
        Bundle push = new Bundle();
        // The payload is a JSON string under the default key. Its eventid ties the message to the
        // tip just sent, and edatecreated is the current time in seconds.
        push.putString("default", "{\"newstypeid\":\"100\",\"eventchatid\":\"900\",\"eventid\":\"" + sent.getId() + "\",\"userid\":\"99\","
                + "\"source\":\"zensarix\",\"senderusername\":\"Security\",\"message\":\"On our way\",\"edatecreated\":\"" + System.currentTimeMillis() / 1000 + "\"}");
        // The messaging service is created directly and handed the message, as a push delivered
        // while the chat is open.
        Robolectric.buildService(ZensaRixFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        waitFor(() -> {
            layOut(thread);
            return AppRunner.find(thread, "On our way") != null;
        });
        TextView answer = (TextView) AppRunner.find(thread, "On our way");
        // 4.5 is the WCAG AA contrast ratio for normal text, and the background must be a plain
        // ColorDrawable for its color to be read.
        assertTrue(answer.getBackground() instanceof ColorDrawable
                && ColorUtils.calculateContrast(answer.getCurrentTextColor(), ((ColorDrawable) answer.getBackground()).getColor()) >= 4.5);
        thread.findViewById(com.dorralio.livesafesdk.R.id.mediaIndicatorView).performClick();
        // The media preview is expected as the next activity started.
        assertEquals(MediaPreviewActivity.class.getName(), shadowOf(SafetyApp.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEmergencyMessageRowSendsTypeNineteenStartsTrackingAndOpensTheChatWithoutReply() throws Exception {
        allowLocation();
        tap(openTab(), "Send an Emergency Message");
        ReportTipActivity report = next(ReportTipActivity.class);
        ((EditText) report.findViewById(com.dorralio.livesafesdk.R.id.tipDescription)).setText("Hurt at the gate");
        report.findViewById(com.dorralio.livesafesdk.R.id.bReportSubmit).performClick();

        // A submit from this row is expected to start emergency tracking, and the wait holds until
        // the SDK reports it.
        waitFor(() -> ZensaRixSDK.getInstance().isEmergencyTracking());
        Intent chat = shadowOf(report).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Index 0 of the server's tips is this submission, expected with type value 19.
        assertEquals(19, serverTips().get(0).getType().getValue());
    }

    @Test
    public void theEmergencyCallRowDialsTheShowsSecurityFilesTypeFourteenAndStartsTracking() throws Exception {
        allowLocation();
        // A resolver is registered for this exact dial intent, so a dial to this number resolves
        // to an activity in the test's package manager.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:7025550100"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(SafetyApp.app().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        // the row opens the event's emergency-call link (CONFIG_zensarix_emergency_call_deeplink)
        tap(openTab(), "Make an Emergency Call");
        // The row's link is expected to open a DualPanelActivity before the tracking and the dial
        // follow.
        next(DualPanelActivity.class);
        waitFor(() -> ZensaRixSDK.getInstance().isEmergencyTracking());

        // The dial intent is read from the application's shadow and must carry the number
        // registered above.
        Intent started = shadowOf(SafetyApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:7025550100", started.getDataString());
        assertEquals(14, serverTips().get(0).getType().getValue());
    }

    @Test
    public void theStopTrackingRowShowsWhileTrackingAndEndsIt() throws Exception {
        allowLocation();
        AppRunner app = AppRunner.start();
        // A local tip with id 3 and a type of value 19 is handed to the session to start tracking;
        // the success callback does nothing and failures are printed.
        Tip tip = new Tip.Builder().setId(3).setType(new TipType(19, "Emergency", "", "", "", "")).build();
        session().startEmergencyTracking(tip, ignored -> { }, Throwable::printStackTrace);
        // The tab opens only after tracking has started, so its list includes the stop row.
        RecyclerView list = openTab(app);

        tap(list, "Stop Emergency Tracking");
        assertFalse(ZensaRixSDK.getInstance().isEmergencyTracking());
        // The list is laid out again so its texts reflect the stopped state.
        layOut(list);
        assertFalse(texts(list, new ArrayList<>()).contains("Stop Emergency Tracking"));
    }

    @Test
    public void aBroadcastOfTheOrganisationShowsInThePreviousTipsWithItsBodyAndItsShortcutsOnly() throws Exception {
        RecyclerView tab = openTab();
        // Broadcasts are sent to the signed-in organisation's id so that they appear in this
        // user's history.
        int org = ZensaRixSDK.getInstance().getOrganizationId();
        server.getService().sendSafetyBroadcast(org, 20, "Hall 3 is closed. Seen anything? [[1,3]]");
        server.getService().sendSafetyBroadcast(org, 20, "Doors open at 9.");
        // Two broadcasts were sent, so history waits for exactly two rows.
        RecyclerView tips = history(tab, 2);

        BroadcastDetailsActivity shortcuts = broadcast(tips, 0);
        // The bracketed marker is cut from the body, leaving the trailing space. The shortcut
        // names asserted next are the first and third tip types of the tab's list.
        assertEquals("Hall 3 is closed. Seen anything? ", text(shortcuts, com.dorralio.livesafesdk.R.id.detailsTextView));
        assertEquals(List.of("Suspicious activity", "Lost item"),
                texts(shortcuts.findViewById(com.dorralio.livesafesdk.R.id.rfi_lite), new ArrayList<>()));
        BroadcastDetailsActivity plain = broadcast(tips, 1);
        assertEquals("Doors open at 9.", text(plain, com.dorralio.livesafesdk.R.id.detailsTextView));
        // A body with no marker leaves the shortcuts view with no shown text.
        assertEquals(List.of(), texts(plain.findViewById(com.dorralio.livesafesdk.R.id.rfi_lite), new ArrayList<>()));
    }

    @Test
    public void aCheckInOfTheOrganisationAnsweredHelpShowsHelpWhenReopened() throws Exception {
        RecyclerView tab = openTab();
        server.getService().sendSafetyBroadcast(ZensaRixSDK.getInstance().getOrganizationId(), 1004,
                "Fire alarm in hall 2: are you safe?");
        RecyclerView tips = history(tab, 1);

        // This broadcast's row leads on to a check-in page, so broadcast's wait ends on the
        // started activity.
        broadcast(tips, 0);
        BroadcastCheckInActivity checkIn = next(BroadcastCheckInActivity.class);
        // Waiting until Help is enabled keeps the click from landing on a disabled button.
        waitFor(() -> checkIn.findViewById(com.dorralio.livesafesdk.R.id.bHelp).isEnabled());
        assertEquals("Fire alarm in hall 2: are you safe?", text(checkIn, com.dorralio.livesafesdk.R.id.tvMessage));
        checkIn.findViewById(com.dorralio.livesafesdk.R.id.bHelp).performClick();
        waitFor(() -> !text(checkIn, com.dorralio.livesafesdk.R.id.tvCheckInResponse).isEmpty());

        // Reopening the same row gives a new check-in page, which must show the earlier answer
        // once loaded.
        broadcast(tips, 0);
        BroadcastCheckInActivity again = next(BroadcastCheckInActivity.class);
        waitFor(() -> !text(again, com.dorralio.livesafesdk.R.id.tvCheckInResponse).isEmpty());
        // The expected text joins the two string resources with one space.
        assertEquals(again.getString(com.dorralio.livesafesdk.R.string.you_responded) + " " + again.getString(com.dorralio.livesafesdk.R.string.respond_help),
                text(again, com.dorralio.livesafesdk.R.id.tvCheckInResponse));
    }

    @Test
    public void aCheckInTappedTwiceShowsTheAnswerSent() throws Exception {
        RecyclerView tab = openTab();
        server.getService().sendSafetyBroadcast(ZensaRixSDK.getInstance().getOrganizationId(), 1004, "Are you safe?");
        broadcast(history(tab, 1), 0);
        BroadcastCheckInActivity checkIn = next(BroadcastCheckInActivity.class);
        // Raw touch events are used instead of performClick, so a button disabled after the first
        // tap takes no second click.
        waitFor(() -> checkIn.findViewById(com.dorralio.livesafesdk.R.id.bOk).isEnabled());
        View ok = checkIn.findViewById(com.dorralio.livesafesdk.R.id.bOk);
        for (int tap = 0; tap < 2; tap++) { // a finger's taps: a disabled button takes none
            ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // An always-true wait gives pending work a turn between the two taps.
            waitFor(() -> true);
        }
        waitFor(() -> !text(checkIn, com.dorralio.livesafesdk.R.id.tvCheckInResponse).isEmpty());
        long settled = System.currentTimeMillis() + 1000; // a second answer, were one sent, has come by then
        waitFor(() -> System.currentTimeMillis() > settled);
        // The response text must still be shown once that second has passed.
        assertTrue(checkIn.findViewById(com.dorralio.livesafesdk.R.id.tvCheckInResponse).isShown());
    }

    @Test
    public void thePreviousTipsRowListsTheUsersTipsFromTheServer() throws Exception {
        RecyclerView list = openTab();
        // get(2) is the organisation's third tip type, which the tab lists as Lost item.
        Tip tip = new Tip.Builder().setDescription("Lost badge").setType(ZensaRixSDK.getInstance().getOrganization().getTipTypes().get(2))
                .setOrgId(ZensaRixSDK.getInstance().getOrganizationId()).build();
        AtomicReference<Tip> sent = new AtomicReference<>();
        // The tip is submitted through the SDK, not the views, and failures are ignored, so a tip
        // that is never sent leaves the wait below running.
        tip.submitTip(sent::set, t -> { });
        waitFor(() -> sent.get() != null);

        // The tab was laid out before the submit, so its rows are already bound for the tap.
        tap(list, "View previously submitted tips");
        TipHistoryActivity history = next(TipHistoryActivity.class);
        RecyclerView tips = history.findViewById(com.dorralio.livesafesdk.R.id.rvTips);
        // Exactly one tip, the one just sent, is expected from the server.
        waitFor(() -> tips.getAdapter().getItemCount() == 1);
        layOut(tips);
        // The history row is expected to show the tip's type name.
        assertTrue(texts(tips, new ArrayList<>()).toString(), texts(tips, new ArrayList<>()).contains("Lost item"));
        assertNotNull(sent.get());
    }
}
