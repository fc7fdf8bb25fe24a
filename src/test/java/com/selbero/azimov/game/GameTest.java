package com.selbero.azimov.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.Sync;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gamification and its action tracking for a signed-in attendee. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {

    @Rule public final ServerRule server = new ServerRule();

    /** The game's tabs and actions; a made-up code is refused, another attendee's code typed in counts its points. */
    @Test
    public void typedCodeOfAnotherAttendeeAddsPoints() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/game");
        // the game's tabs and actions come from the server
        app.waitFor(() -> app.texts().containsAll(List.of("Explore", "My code", "My network", "Open the app", "Scan a code")));

        String refused = app.top().getString(R.string.generic_error_msg);
        typeCode(app, "NOT-A-CODE");
        app.waitFor(() -> ShadowToast.showedToast(refused) || ShadowToast.showedToast("Points added."));
        assertTrue(ShadowToast.showedToast(refused));
        assertEquals(0, serverScore());

        typeCode(app, "QR1002");
        app.waitFor(() -> app.texts().contains("50"));
        assertEquals(50, serverScore());
    }

    /** The leaderboard, its view left and built again (as on coming back to it), shows the scores earned meanwhile. */
    @Test
    public void leaderboardShownAgainShowsNewerScores() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/leaderboard");
        FragmentActivity board = (FragmentActivity) app.top();
        app.open("/game");
        typeCode(app, "QR1002");
        app.waitFor(() -> app.texts().contains("50"));
        app.back();
        assertTrue(app.top() == board && !app.texts().contains("50 points"));
        // the leaderboard's view goes and comes back; its fresh scores come down as it is built
        Fragment leaders = board.getSupportFragmentManager().findFragmentById(R.id.frame_master);
        board.getSupportFragmentManager().beginTransaction().detach(leaders).commitNow();
        board.getSupportFragmentManager().beginTransaction().attach(leaders).commitNow();
        app.waitFor(() -> app.texts().contains("50 points"));
    }

    /** The rules screen shows the game's rules as the event words them, an accented letter too. */
    @Test
    public void rulesScreenShowsTheEventsRules() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('SEMANTICS_actions_rules', '<p>One scan per café table</p>', NULL)");
        AppRunner app = AppRunner.start();
        app.open("/game_rules");
        WebView page = app.top().findViewById(R.id.game_rules);
        app.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String shown = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(page).getLastLoadedUrl()))), StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("<p>One scan per café table</p>"));
    }

    private static void typeCode(AppRunner app, String code) {
        app.top().findViewById(R.id.game_add_manual_btn).performClick();
        app.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The signed-in user's score as the server counts it. */
    private static int serverScore() throws Exception {
        URL rank = new URL("http://127.0.0.1:8080/v1/action/get-rank/?token=" + Sync.getDefaultToken());
        return JsonParser.parseString(new String(rank.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("score").getAsInt();
    }

    private static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }
}
