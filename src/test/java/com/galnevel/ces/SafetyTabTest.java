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

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.SafetyApp;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.tip.ReportTipActivity;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipHistoryActivity;
import com.dorralio.livesafesdk.tip.TipType;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The safety tab as the app opens it (its path "/zensarix" on the main screen) and what its rows start. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTabTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Starts the app, opens the safety tab and lays its whole list out. */
    private static RecyclerView openTab() throws Exception {
        AppRunner app = AppRunner.start();
        session();
        return openTab(app);
    }

    /** Opens the tab from the drawer's Safety row, as shipped (the event database's navigation). */
    private static RecyclerView openTab(AppRunner app) throws Exception {
        app.openDrawer();
        // the whole menu laid out, as scrolling it shows each row
        layOut(app.top().findViewById(com.selbero.azimov.R.id.rv_menu_items));
        RecyclerView list = app.click("Safety").findViewById(R.id.tip_list_view);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
    }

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

    private static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, new ArrayList<>()));
    }

    private static List<Tip> serverTips() {
        AtomicReference<List<Tip>> tips = new AtomicReference<>();
        ZensaRixSDK.getInstance().getTips(tips::set);
        waitFor(() -> tips.get() != null);
        return tips.get();
    }

    @Test
    public void theTabListsPreviousTipsTheOrgsTipTypesAndTheEmergencyFeatures() throws Exception {
        List<String> rows = texts(openTab(), new ArrayList<>());
        assertEquals(rows.toString(), List.of("EXISTING SUBMISSIONS", "View previously submitted tips", "TIP TYPES",
                "Suspicious activity", "Medical help", "Lost item"), rows.subList(0, 6));
        assertTrue(rows.toString(), rows.containsAll(List.of("Make an Emergency Call", "Send an Emergency Message")));
        assertFalse(rows.contains("Stop Emergency Tracking"));
    }

    @Test
    public void aTipTypeRowReportsATipThatReachesTheServerAndOpensItsChat() throws Exception {
        allowLocation();
        tap(openTab(), "Suspicious activity");
        ReportTipActivity report = next(ReportTipActivity.class);
        assertEquals("Suspicious activity", ((TextView) report.findViewById(com.dorralio.livesafesdk.R.id.tipTypeTitle)).getText().toString());
        ((EditText) report.findViewById(com.dorralio.livesafesdk.R.id.tipDescription)).setText("Bag left at hall 2");
        report.findViewById(com.dorralio.livesafesdk.R.id.bReportSubmit).performClick();

        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        Tip sent = serverTips().get(0);
        assertEquals("Bag left at hall 2", sent.getDescription());
        assertEquals(1, sent.getType().getValue());
    }

    @Test
    public void theEmergencyMessageRowSendsTypeNineteenStartsTrackingAndOpensTheChatWithoutReply() throws Exception {
        allowLocation();
        tap(openTab(), "Send an Emergency Message");
        ReportTipActivity report = next(ReportTipActivity.class);
        ((EditText) report.findViewById(com.dorralio.livesafesdk.R.id.tipDescription)).setText("Hurt at the gate");
        report.findViewById(com.dorralio.livesafesdk.R.id.bReportSubmit).performClick();

        waitFor(() -> ZensaRixSDK.getInstance().isEmergencyTracking());
        Intent chat = shadowOf(report).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(19, serverTips().get(0).getType().getValue());
    }

    @Test
    public void theEmergencyCallRowDialsTheShowsSecurityFilesTypeFourteenAndStartsTracking() throws Exception {
        allowLocation();
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:7025550100"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(SafetyApp.app().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        // the row opens the event's emergency-call link (CONFIG_zensarix_emergency_call_deeplink)
        tap(openTab(), "Make an Emergency Call");
        next(DualPanelActivity.class);
        waitFor(() -> ZensaRixSDK.getInstance().isEmergencyTracking());

        Intent started = shadowOf(SafetyApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:7025550100", started.getDataString());
        assertEquals(14, serverTips().get(0).getType().getValue());
    }

    @Test
    public void theStopTrackingRowShowsWhileTrackingAndEndsIt() throws Exception {
        allowLocation();
        AppRunner app = AppRunner.start();
        Tip tip = new Tip.Builder().setId(3).setType(new TipType(19, "Emergency", "", "", "", "")).build();
        session().startEmergencyTracking(tip, ignored -> { }, Throwable::printStackTrace);
        RecyclerView list = openTab(app);

        tap(list, "Stop Emergency Tracking");
        assertFalse(ZensaRixSDK.getInstance().isEmergencyTracking());
        layOut(list);
        assertFalse(texts(list, new ArrayList<>()).contains("Stop Emergency Tracking"));
    }

    @Test
    public void thePreviousTipsRowListsTheUsersTipsFromTheServer() throws Exception {
        RecyclerView list = openTab();
        Tip tip = new Tip.Builder().setDescription("Lost badge").setType(ZensaRixSDK.getInstance().getOrganization().getTipTypes().get(2))
                .setOrgId(ZensaRixSDK.getInstance().getOrganizationId()).build();
        AtomicReference<Tip> sent = new AtomicReference<>();
        tip.submitTip(sent::set, t -> { });
        waitFor(() -> sent.get() != null);

        tap(list, "View previously submitted tips");
        TipHistoryActivity history = next(TipHistoryActivity.class);
        RecyclerView tips = history.findViewById(com.dorralio.livesafesdk.R.id.rvTips);
        waitFor(() -> tips.getAdapter().getItemCount() == 1);
        layOut(tips);
        assertTrue(texts(tips, new ArrayList<>()).toString(), texts(tips, new ArrayList<>()).contains("Lost item"));
        assertNotNull(sent.get());
    }
}
