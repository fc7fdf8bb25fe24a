package com.pritelor.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pritelor.core.model.Product;
import com.pritelor.player.controller.GenericAzimovMediaController;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loading audio starts the player service with its notification; the app's service manager follows it. */
@RunWith(RobolectricTestRunner.class)
public class GenericAudioServiceTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void loadingAudioShowsTheNotificationAndTheManagerTracksTheService() {
        AudioServiceManager manager = Product.getInstance().getAudioServiceManager();
        List<String> events = new ArrayList<>();
        manager.addEventListener(new AudioServiceManager.EventListener() {
            @Override
            public void onServiceStarted(Class<? extends Service> serviceClass) {
                events.add("started " + serviceClass.getSimpleName());
            }

            @Override
            public void onServiceStopped(Class<? extends Service> serviceClass) {
                events.add("stopped " + serviceClass.getSimpleName());
            }
        });

        Intent load = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class)
                .setAction("AudioService.action.LOAD_AUDIO")
                .setData(Uri.parse("http://127.0.0.1:8080/keynote.mp3"))
                .putExtra("AudioService.extra.TITLE", "Opening keynote");
        GenericAudioService service = Robolectric.buildService(GenericAudioService.class, load).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(214754);
        assertEquals("Opening keynote", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(GenericAudioService.class, manager.getCurrentServiceClass());

        manager.stopService();
        assertNull(manager.getCurrentServiceClass());
        assertEquals(List.of("started GenericAudioService", "stopped GenericAudioService"), events);
    }

    /** J40: while the audio service plays, the main screen's media control bar shows its track. */
    @Test
    public void theMainScreenShowsTheMediaBarWhileAudioPlays() throws Exception {
        AppRunner app = AppRunner.start();
        Intent load = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class)
                .setAction("AudioService.action.LOAD_AUDIO")
                .setData(Uri.parse("http://127.0.0.1:8080/keynote.mp3"))
                .putExtra("AudioService.extra.TITLE", "Opening keynote");
        GenericAudioService service = Robolectric.buildService(GenericAudioService.class, load).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GenericAudioService.class), service.onBind(load));

        // the bar on the main screen, bound to the service that plays (nothing in the app makes one yet)
        new GenericAzimovMediaController(app.top(), app.top().findViewById(R.id.fl_media_control_holder), Product.getInstance())
                .bindDefaultService();
        app.waitFor(() -> app.texts().contains("Opening keynote"));
    }
}
