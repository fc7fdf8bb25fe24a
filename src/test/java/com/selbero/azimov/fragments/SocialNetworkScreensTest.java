package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.SocialLikesStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The private social network's screens for a signed-in attendee. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialNetworkScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    /**
     * A post with a photo written on the post screen shows in the stream; its page takes a like and a comment, opens
     * its photo, its hashtag filters the stream, and its author deletes it.
     */
    @Test
    public void postWithPhotoShowsInTheStreamAndItsPageTakesALikeACommentAndItsDeletion() throws Exception {
        // the stream lists messages of authors not hidden (anonymous) only, unless the event shows all
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_psn_show_anonymous_messages', '1', NULL)");
        AppRunner app = AppRunner.start();
        startPost(app, "Robots everywhere #ces");
        // with a photo from the gallery (access to photos granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(app.top().findViewById(R.id.fab_add_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        app.runUntilQuiet();
        File photo = File.createTempFile("photo", ".png"); // a 1 x 1 PNG
        photo.deleteOnExit();
        Files.write(photo.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        shadowOf(app.top()).receiveResult(app.outside.get(app.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.waitFor(() -> app.top().findViewById(R.id.iv_delete_picture).isShown());
        shadowOf(app.top()).clickMenuItem(R.id.menu_post);
        // the stream shows the post (its hashtag linked) under its author, the server has it with its photo; the row opens the message's page
        app.waitFor(() -> app.shown() instanceof Private_Social_Network_Fragment && app.texts().contains("Robots everywhere #ces "));
        assertTrue(app.texts().toString(), app.texts().contains("Jo Smith"));
        app.waitFor(() -> post().has("picture"));
        app.click((View) app.top().findViewById(R.id.rl_attendee_header).getParent());
        assertTrue(app.shown().toString(), app.shown() instanceof Private_Social_Network_Message_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Robots everywhere #ces ", "No likes yet")));
        // a like puts the attendee among the likers and reaches the server
        app.click(app.top().findViewById(R.id.lv_icon));
        assertFalse(app.texts().toString(), app.texts().contains("No likes yet"));
        app.waitFor(() -> post().getAsJsonArray("likes").toString().contains("Jo Smith"));
        // a comment shows under the message and reaches the server
        ((EditText) app.top().findViewById(R.id.et_comment)).setText("Which hall?");
        app.click(app.top().findViewById(R.id.bn_send));
        assertTrue(app.texts().toString(), app.texts().contains("Which hall?"));
        app.waitFor(() -> post().getAsJsonArray("comments").toString().contains("Which hall?"));
        // its photo opens in the image viewer
        app.click(app.top().findViewById(R.id.iv_picture));
        assertEquals(post().getAsJsonObject("picture").get("url").getAsString(), ((View_Image_Fragment) app.shown()).getNav().getTargetUrl());
        app.back();
        // the message's hashtag opens the stream of that hashtag
        TextView message = app.top().findViewById(R.id.tv_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        app.runUntilQuiet();
        assertEquals("ces", ((Private_Social_Network_Fragment) app.shown()).getNav().getSomeFilters());
        // its author deletes it from its page: it leaves the stream, and the server
        app.click((View) app.top().findViewById(R.id.rl_attendee_header).getParent());
        shadowOf(app.top()).clickMenuItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntilQuiet();
        assertFalse(app.texts().toString(), app.texts().contains("Robots everywhere #ces "));
        app.waitFor(() -> post().get("visible").getAsInt() == 0);
    }

    /**
     * With the event's own settings (anonymous messages not shown) the stream shows its author's new post; a
     * message liked and then unliked is still unliked when the app starts again: a tap on its page likes it.
     */
    @Test
    public void postShowsInTheStreamAndAnUnlikeIsKeptWhenTheAppStartsAgain() throws Exception {
        AppRunner app = AppRunner.start();
        startPost(app, "Robots everywhere");
        shadowOf(app.top()).clickMenuItem(R.id.menu_post);
        app.waitFor(() -> app.shown() instanceof Private_Social_Network_Fragment && app.texts().contains("Robots everywhere "));
        app.click((View) app.top().findViewById(R.id.rl_attendee_header).getParent());
        app.click(app.top().findViewById(R.id.lv_icon));
        app.waitFor(() -> post().getAsJsonArray("likes").size() == 1);
        app.runUntilQuiet();
        app.click(app.top().findViewById(R.id.lv_icon));
        app.waitFor(() -> post().getAsJsonArray("likes").size() == 0);
        app.runUntilQuiet();
        // as in a new process, the likes are read again from the user database
        Field store = SocialLikesStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        app.back();
        app.click((View) app.top().findViewById(R.id.rl_attendee_header).getParent());
        app.click(app.top().findViewById(R.id.lv_icon));
        app.waitFor(() -> post().getAsJsonArray("likes").toString().contains("Jo Smith"));
    }

    /** The user signs in, links a badge, opens the stream and starts a post with the text. */
    private void startPost(AppRunner app, String text) throws Exception {
        app.signIn(server);
        SignedInScreensTest.linkBadge(app);
        app.open("/psn");
        app.click(app.top().findViewById(R.id.fab_create));
        ((EditText) app.top().findViewById(R.id.et_message)).setText(text);
    }

    /** The post (the message that answers none) in the show's stream, as the server holds it. */
    private JsonObject post() {
        return server.getService().stream("ces").stream().filter(o -> !o.has("parent_uuid")).findFirst().orElse(new JsonObject());
    }
}
